/*
 * Holds the parsed splash advert reply: a status and one result with the image, jump URL and
 * display time. Only jumpUrl can be changed after parsing.
 */
package com.braberen.health.pojo;

/**
 * 开屏广告接口的返回
 */
public class AnalogAdverts {
    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Uses ResultBean.toString, so a log line shows the whole reply.
        return "AnalogAdverts{status='" + status + "', result=" + result + "}";
    }

    public static class ResultBean {
        private String imgPath;
        private String jumpUrl;
        /** 展示秒数 */
        private int time;

        public String getImgPath() {
            return imgPath;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public int getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "ResultBean{imgPath='" + imgPath + "', jumpUrl='" + jumpUrl + "', time=" + time + "}";
        }
    }
}
