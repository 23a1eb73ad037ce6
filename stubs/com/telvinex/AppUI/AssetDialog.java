package com.telvinex.AppUI;

import android.app.Dialog;
import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;

/**
 * Stand-in for the player SDK sample's download asset dialog (not available): a plain dialog
 * titled with the downloaded stream's input URL.
 */
public class AssetDialog extends Dialog {

    public AssetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void updateAssetInfo(CDownloaderBase downloader) {
        setTitle(downloader.getInputUrl());
    }
}
