/*
 * Carries a pushed playlist as a Serializable, so it can travel as an Intent extra. It holds the
 * sender's user, lists of item names, URLs and type codes, and a play mode. Nothing here checks
 * that the three lists have the same length. Each setter stores the list reference it is given
 * without copying it.
 */
package ray.hotdata.com.raytv.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 推送的播放列表，通过Intent传给VideoPlayActiviy
 */
public class SerializableList implements Serializable {
    private String user;
    private List<String> fileName;
    private List<String> fileUrl;
    private List<Integer> fileType;
    private int playmode;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<String> getFileName() {
        return fileName;
    }

    public void setFileName(List<String> fileName) {
        this.fileName = fileName;
    }

    public List<String> getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(List<String> fileUrl) {
        this.fileUrl = fileUrl;
    }

    public List<Integer> getFileType() {
        return fileType;
    }

    public void setFileType(List<Integer> fileType) {
        this.fileType = fileType;
    }

    public int getPlaymode() {
        return playmode;
    }

    public void setPlaymode(int playmode) {
        this.playmode = playmode;
    }
}
