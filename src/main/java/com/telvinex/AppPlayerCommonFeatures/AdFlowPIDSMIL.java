/*
 * Ignores its flow manager; run() returns false without doing any work.
 */
package com.telvinex.AppPlayerCommonFeatures;

public class AdFlowPIDSMIL{

    public AdFlowPIDSMIL(CAdFlowManager cAdFlowManager) {
    }


    public boolean run() {
        return false;
    }
}
