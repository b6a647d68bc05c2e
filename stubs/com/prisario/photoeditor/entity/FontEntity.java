/* Stand-in for the photo-editor module's font entry. */
package com.prisario.photoeditor.entity;

/**
 * A font offered by the text tools: its name and, once downloaded, its file.
 */
public class FontEntity {
    private String name;
    private String path;

    public FontEntity() {
    }

    public FontEntity(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
