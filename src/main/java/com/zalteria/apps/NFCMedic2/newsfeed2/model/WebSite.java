/*
 * Serializable record for one feed item: title, link, category, language, description, publication
 * date string, image URL, a saved flag kept as an int, and a selection flag. Fields have package
 * access and are otherwise reached through plain getters and setters with no validation. The
 * nested DateComparator orders items by parsing their publication date strings into Date values.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class WebSite implements Serializable{
    /**
     * Boxed, so it stays null until setId is called; neither constructor assigns it.
     */
    Integer id;
    /**
     * Starts false on every instance, including those built by the full constructor, which does
     * not set it.
     */
    boolean selected = false;
    String title;
    String link;
    String rsscategory;
    String rsslanguage;
    String description;
    String pubDate;
    String imageUrl;
    /**
     * Stored and returned as a plain int; no range of values is enforced here.
     */
    int isSaved;

    public WebSite() {
    }

    /**
     * Sets every field except id and selected, which keep null and false.
     */
    public WebSite(String title, String link, String rsscategory, String rsslanguage, String description, String pubDate, String imageUrl, int isSaved) {
        this.title = title;
        this.link = link;
        this.rsscategory = rsscategory;
        this.rsslanguage = rsslanguage;
        this.description = description;
        this.pubDate = pubDate;
        this.imageUrl = imageUrl;
        this.isSaved = isSaved;
    }

    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public int getIsSaved() {
        return isSaved;
    }
    public void setIsSaved(int isSaved) {
        this.isSaved = isSaved;
    }
    public void setId(Integer id) {this.id = id;}
    public void setTitle(String title){
        this.title = title;
    }

    public void setLink(String link){
        this.link = link;
    }

    public void setRSSCategory(String category){
        this.rsscategory = category;
    }

    public void setRSSLanguage(String TYPE){
        this.rsslanguage = TYPE;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setPubDate(String pubDate){
        this.pubDate = pubDate;
    }
    public Integer getId() {return id;}
    public String getTitle(){
        return title;
    }

    public String getLink(){
        return link;
    }

    public String getRSSCategory(){
        return this.rsscategory;
    }

    public String getRSSLanguage(){
        return this.rsslanguage;
    }

    public String getDescription(){
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static class DateComparator implements Comparator<WebSite> {

        @Override
        public int compare(WebSite r1, WebSite r2) {
            // A new formatter is made per call because SimpleDateFormat keeps mutable parse state
            // and cannot be shared across threads. The pattern expects a day name, a two-digit
            // day, a month name, a four-digit year, 24-hour time and a zone name, in English as
            // feeds write them. A date that does not parse counts as the earliest.
            DateFormat formatter =  new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            Date date_r1 = new Date(0);
            Date date_r2 = new Date(0);

            try {
                // DateFormat.parse reads from the start of the string and need not consume all of
                // it, so extra text after the zone does not by itself cause a failure; any
                // exception leaves date_r1 at the epoch.
                date_r1 = formatter.parse(r1.getPubDate());
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                date_r2 = formatter.parse(r2.getPubDate());
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            // Ascending order: an older date compares as smaller, so sorting with this comparator
            // puts the oldest item first, and two unparseable dates both sit at the epoch and
            // compare equal.
            return date_r1.compareTo(date_r2);
        }

    }

}
