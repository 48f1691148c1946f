/*
 * Holds one car brand. Id, name and image URL have getters only, while letter and hot also have
 * setters. Serializable, so a brand can be put into an Intent or Bundle.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

/**
 * A car brand of parkplus.select.carbrand. letter and hot are set on the client.
 */
public class CarBrand implements Serializable {

    private String id;
    private String name;
    private String img_url;
    private String letter;
    /**
     * An int, so it reads 0 until setHot is called.
     */
    private int hot;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }
}
