/*
 * Holds the selected deployment environment, PRD until changed, in a lazily created singleton and
 * mirrors it into the static CURRENT_ENV_API_STRING prefix for other code to read;
 * setCurrentEnvironment updates both in one step.
 */
package com.elvimex.mpi.elvimex.utils;

public class APEnvironment {

    public enum Env {
        DEV, QA, STG, PRD
    }

    public static String CURRENT_ENV_API_STRING = "";

    private static APEnvironment mInstance;

    /**
     * Public and writable, but assigning it directly leaves CURRENT_ENV_API_STRING unchanged; go
     * through setCurrentEnvironment to keep the two in step.
     */
    public Env mCurrentEnvironment = APEnvironment.Env.PRD;

    private APEnvironment(){

    }

    public static APEnvironment.Env getCurrentEnvironment() {
        return APEnvironment.getInstance().mCurrentEnvironment;
    }

    public static void setCurrentEnvironment(APEnvironment.Env env) {
        APEnvironment.getInstance().mCurrentEnvironment = env;
        APEnvironment.setAPIStringForCurrentEnvironment();
    }

    public static void setAPIStringForCurrentEnvironment() {
        switch (APEnvironment.getInstance().mCurrentEnvironment) {
            case DEV:
                CURRENT_ENV_API_STRING = "dev.";
                break;

            case STG:
                CURRENT_ENV_API_STRING = "st.";
                break;

            case QA:
                CURRENT_ENV_API_STRING = "qa.";
                break;

            case PRD:
                CURRENT_ENV_API_STRING = "";
                break;
        }
    }

    private static synchronized APEnvironment getInstance() {
        if(mInstance == null){
            mInstance = new APEnvironment();
        }

        return mInstance;
    }
}
