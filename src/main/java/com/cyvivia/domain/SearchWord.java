/*
 * Reply model for the search page. It holds result and msg strings, plus data with two word lists:
 * the user's own words and the hot words. Entries in both lists carry a single word string. The
 * two entry types have the same shape but are separate classes.
 */
package com.cyvivia.domain;

import java.util.List;

/**
 * 搜索页热词/历史词
 */
public class SearchWord {

    private String result;
    private String msg;
    private DataEntity data;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Either list is null if the reply leaves it out, so check both before iterating.
     */
    public static class DataEntity {

        private List<UserwordEntity> userword;
        private List<HotwordEntity> hotword;

        public List<UserwordEntity> getUserword() {
            return userword;
        }

        public List<HotwordEntity> getHotword() {
            return hotword;
        }

        public static class UserwordEntity {
            private String word;

            public String getWord() {
                return word;
            }
        }

        public static class HotwordEntity {
            private String word;

            public String getWord() {
                return word;
            }
        }
    }
}
