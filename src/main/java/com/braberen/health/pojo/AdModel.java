/*
 * Holds the parsed home advert reply: one ResultBean with image path, link and update time, each
 * readable only through getters.
 */
package com.braberen.health.pojo;

/**
 * 首页广告接口的返回
 */
public class AdModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String imgPath;
        private String imgLink;
        private String updateTime;

        public String getImgPath() {
            return imgPath;
        }

        public String getImgLink() {
            return imgLink;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        @Override
        public String toString() {
            // Used for logging; null fields print as "null".
            return "ResultBean{imgPath='" + imgPath + "', imgLink='" + imgLink + "', updateTime='" + updateTime + "'}";
        }
    }
}
