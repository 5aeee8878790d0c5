/*
 * A new food for the home screen: image, title and description set once in the constructor and
 * read through getters.
 */
package seltavio.seltavio.data;

/**
 * A new food shown on the home screen.
 */
public class NewFood {
    private String image;
    private String title;
    private String description;

    public NewFood(String image, String title, String description) {
        this.image = image;
        this.title = title;
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
