package fi.lanrovia.hbx.api.hal.ui;

import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask;

/**
 * Loads the next page of a list when the user scrolls within threshold rows of its end: the page
 * behind the last loaded page's "next" link is fetched by a copy of the task, which adds its items
 * to the same adapter.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private RRAsyncHALContentTask task;
    private final int threshold;

    public EndlessScrollListener(RRAsyncHALContentTask task, int threshold) {
        this.task = task;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // One page at a time: nothing starts while the last page is still loading.
        if (task == null || layoutManager == null || task.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        int lastVisible = lastChild == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(lastChild);
        if (lastVisible + threshold < layoutManager.getItemCount()) {
            return;
        }
        ReadableRepresentation page = task.getTaskRR();
        Link next = page == null ? null : page.getLinkByRel("next");
        if (next == null) {
            return;
        }
        task = new RRAsyncHALContentTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, next.getHref());
    }
}
