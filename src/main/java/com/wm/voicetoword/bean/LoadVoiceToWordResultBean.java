/*
 * Holds a nested result made of a log id and a list of task entries. Each task carries a status
 * string, an id and a result object. That object holds an error number and message, identifiers, a
 * list of result strings and a list of detailed segments with begin and end times. Every class is
 * a plain field holder with getters and setters; no value is checked or derived. The toString
 * overrides nest, because each list prints its elements through their own toString, so logging the
 * top object prints the whole tree, with unset lists shown as null.
 */
package com.wm.voicetoword.bean;

import java.util.List;

public class LoadVoiceToWordResultBean {
    /**
     * Stays 0 unless setLog_id is called.
     */
    private long log_id;
    /**
     * Stays null until set. getTasks_info returns it as is, so callers have to check for null
     * before iterating.
     */
    private List<TasksInfoBean> tasks_info;

    @Override
    public String toString() {
        return "LoadVoiceToWordResultBean{" +
                "log_id=" + log_id +
                ", tasks_info=" + tasks_info +
                '}';
    }

    public long getLog_id() {
        return log_id;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public List<TasksInfoBean> getTasks_info() {
        return tasks_info;
    }

    public void setTasks_info(List<TasksInfoBean> tasks_info) {
        this.tasks_info = tasks_info;
    }

    /**
     * One task entry. The status is kept as free text, so any meaning of its values lies with
     * whoever reads it.
     */
    public static class TasksInfoBean {
        private String task_status;
        private TaskResultBean task_result;
        private String task_id;

        @Override
        public String toString() {
            return "TasksInfoBean{" +
                    "task_status='" + task_status + '\'' +
                    ", task_result=" + task_result +
                    ", task_id='" + task_id + '\'' +
                    '}';
        }

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }

        public TaskResultBean getTask_result() {
            return task_result;
        }

        public void setTask_result(TaskResultBean task_result) {
            this.task_result = task_result;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        /**
         * Result of one task, with a flat list of strings in result and a separate list of timed
         * segments in detailed_result; nothing here links the two lists.
         */
        public static class TaskResultBean {
            private String corpus_no;
            /**
             * A primitive int, so it reads 0 when never set, which cannot be told apart from an
             * explicit 0.
             */
            private int error_no;
            private String erro_msg;
            private String sn;
            private List<String> result;
            private List<DetailedResultBean> detailed_result;

            @Override
            public String toString() {
                // error_no is printed inside quotes like the string fields, even though it is an
                // int.
                return "TaskResultBean{" +
                        "corpus_no='" + corpus_no + '\'' +
                        ", error_no='" + error_no + '\'' +
                        ", erro_msg='" + erro_msg + '\'' +
                        ", sn='" + sn + '\'' +
                        ", result=" + result +
                        ", detailed_result=" + detailed_result +
                        '}';
            }

            public int getError_no() {
                return error_no;
            }

            public void setError_no(int error_no) {
                this.error_no = error_no;
            }

            public String getErro_msg() {
                return erro_msg;
            }

            public void setErro_msg(String erro_msg) {
                this.erro_msg = erro_msg;
            }

            public String getSn() {
                return sn;
            }

            public void setSn(String sn) {
                this.sn = sn;
            }

            public String getCorpus_no() {
                return corpus_no;
            }

            public void setCorpus_no(String corpus_no) {
                this.corpus_no = corpus_no;
            }

            public List<String> getResult() {
                return result;
            }

            public void setResult(List<String> result) {
                this.result = result;
            }

            public List<DetailedResultBean> getDetailed_result() {
                return detailed_result;
            }

            public void setDetailed_result(List<DetailedResultBean> detailed_result) {
                this.detailed_result = detailed_result;
            }

            /**
             * One timed segment. begin_time and end_time are plain ints, and no unit or ordering
             * between them is enforced here.
             */
            public static class DetailedResultBean {
                private int end_time;
                private int begin_time;
                private String sn;
                private String corpus_no;
                private List<String> res;
                /**
                 * Elements have no declared type, so stored objects print through their own
                 * toString and must be cast by callers.
                 */
                private List<?> words_info;

                @Override
                public String toString() {
                    return "DetailedResultBean{" +
                            "end_time=" + end_time +
                            ", begin_time=" + begin_time +
                            ", sn='" + sn + '\'' +
                            ", corpus_no='" + corpus_no + '\'' +
                            ", res=" + res +
                            ", words_info=" + words_info +
                            '}';
                }

                public int getEnd_time() {
                    return end_time;
                }

                public void setEnd_time(int end_time) {
                    this.end_time = end_time;
                }

                public int getBegin_time() {
                    return begin_time;
                }

                public void setBegin_time(int begin_time) {
                    this.begin_time = begin_time;
                }

                public String getSn() {
                    return sn;
                }

                public void setSn(String sn) {
                    this.sn = sn;
                }

                public String getCorpus_no() {
                    return corpus_no;
                }

                public void setCorpus_no(String corpus_no) {
                    this.corpus_no = corpus_no;
                }

                public List<String> getRes() {
                    return res;
                }

                public void setRes(List<String> res) {
                    this.res = res;
                }

                public List<?> getWords_info() {
                    return words_info;
                }

                public void setWords_info(List<?> words_info) {
                    this.words_info = words_info;
                }
            }
        }
    }
}
