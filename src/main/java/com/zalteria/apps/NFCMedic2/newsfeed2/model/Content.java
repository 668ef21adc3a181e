/*
 * Plain data holder for one content entry: an integer id plus link, language and status strings,
 * all read and written through getters and setters with no checks.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2.model;

public class Content {
    //private variables
    private int _id;
    private String link;
    private String language;
    private String status;

    // Empty constructor
    public Content(){

    }
    // constructor
    public Content(int id){
        // Only the id is set here; link, language and status stay null until their setters are
        // called.
        this._id = id;
    }

    // constructor
    public Content(int id, String link, String language, String status){
        this.link = link;
        this.language = language;
        this.status = status;
        this._id = id;
    }

    // constructor
    public Content(String link, String language, String status){
        // The id is not set here, so it keeps the int default 0 until setID is called.
        this.link = link;
        this.language = language;
        this.status = status;
    }
    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting link
    public String getLink(){
        return this.link;
    }

    // setting link
    public void setLink(String link){
        this.link = link;
    }

    public String getLanguage(){
        return this.language;
    }

    // setting language
    public void setLanguage(String language){
        this.language = language;
    }
    // getting status
    public String getStatus(){
        return this.status;
    }

    // setting status
    public void setStatus(String status){
        this.status = status;
    }
}
