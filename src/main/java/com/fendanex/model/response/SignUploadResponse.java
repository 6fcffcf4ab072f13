/*
 * Holds the four string fields of an upload-signing response (file URL, object, storage and URL),
 * each with a plain getter and setter.
 */
package com.fendanex.model.response;

public class SignUploadResponse extends HttpResponse {
    /**
     * A fixed serial version keeps serialized instances readable across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private String fileurl;
    private String object;
    private String storage;
    private String url;

    public String getFileurl() {
        return fileurl;
    }

    public String getObject() {
        return object;
    }

    public String getStorage() {
        return storage;
    }

    public String getUrl() {
        return url;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
