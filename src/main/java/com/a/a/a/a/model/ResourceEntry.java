/*
 * Mutable pair of an id and a url, both null until given through the constructor or setters;
 * toString prints them as, for example, ResourceEntry{id=a1, url=null}.
 */
package com.a.a.a.a.model;

public class ResourceEntry {

    private String id = null;
    private String url = null;

    public ResourceEntry() {
    }

    public ResourceEntry(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return ResourceEntry.class.getSimpleName() +
                "{id=" + id +
                ", url=" + url + "}";
    }
}
