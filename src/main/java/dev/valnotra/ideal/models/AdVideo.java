package dev.valnotra.ideal.models;

/**
 * A video ad: the clip to play, the link it opens and the seconds it must play before it can be
 * closed.
 */
public class AdVideo {
    private String id;
    private String company;
    private String link;
    private int minDuration;
    private String videoAds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public String getVideoAds() {
        return videoAds;
    }

    public void setVideoAds(String videoAds) {
        this.videoAds = videoAds;
    }
}
