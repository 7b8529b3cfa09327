/*
 * Plain holder for one image ad: its id, company, link and image value, each a String. Each field
 * has a setter; company has no getter in this class.
 */
package dev.valnotra.ideal.models;

/**
 * An image banner ad: the picture to show and the link it opens.
 */
public class AdImage {
    private String idAds;
    private String company;
    private String link;
    private String imgAds;

    public String getIdAds() {
        return idAds;
    }

    public void setIdAds(String idAds) {
        this.idAds = idAds;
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

    public String getImgAds() {
        return imgAds;
    }

    public void setImgAds(String imgAds) {
        this.imgAds = imgAds;
    }
}
