/*
 * Holds the data of one ad as plain fields, filled only by fromJson and read through the getters.
 * fromJson builds and returns a new item and leaves the item it is called on unchanged, so any
 * instance can serve as the factory. Missing keys do not throw, because the opt methods supply
 * defaults.
 */
package com.eltaria.adnetwork.model;

import org.json.JSONObject;

/**
 * One ad: an app, a developer page ("dev") or an in-app purchase ("iap"), as the ad server and the local lists give it
 */
public class AdItem {
    private String type;
    private String title;
    private String description;
    private String category;
    private String footerText;
    private String actionText;
    private String iconUrl;
    private String imageUrl;
    private String link;
    private String developerName;
    private float rating;

    public AdItem fromJson(JSONObject json) {
        AdItem item = new AdItem();
        item.type = json.optString("type");
        item.title = json.optString("title");
        item.description = json.optString("description");
        item.category = json.optString("category");
        item.footerText = json.optString("footerText");
        item.actionText = json.optString("actionText");
        item.iconUrl = json.optString("iconUrl");
        item.imageUrl = json.optString("imageUrl");
        item.link = json.optString("link");
        item.developerName = json.optString("developerName");
        // A missing or non-numeric rating gives 0, and the double is narrowed to float.
        item.rating = (float) json.optDouble("rating", 0);
        return item;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getActionText() {
        return actionText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public float getRating() {
        return rating;
    }
}
