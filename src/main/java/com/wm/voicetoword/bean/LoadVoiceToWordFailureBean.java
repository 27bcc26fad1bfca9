/*
 * Holds the error message of a failed transcription task; err_no and any other keys in the answer
 * are not mapped, so Gson skips them.
 */
package com.wm.voicetoword.bean;

import java.util.List;

/**
 * The transcription query answer for a failed task, as Gson fills it:
 * {"tasks_info":[{"task_result":{"err_no":..,"err_msg":".."}}]}.
 */
public class LoadVoiceToWordFailureBean {
    /**
     * Field names mirror the JSON keys exactly; renaming one leaves it null after parsing.
     */
    private List<TasksInfoBean> tasks_info;

    public List<TasksInfoBean> getTasks_info() {
        return tasks_info;
    }

    public static class TasksInfoBean {
        private TaskResultBean task_result;

        public TaskResultBean getTask_result() {
            return task_result;
        }

        public static class TaskResultBean {
            private String err_msg;

            public String getErr_msg() {
                return err_msg;
            }
        }
    }
}
