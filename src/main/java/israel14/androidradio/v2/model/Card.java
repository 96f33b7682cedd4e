/*
 * A plain card record: a type that picks the presenter, display fields and the source object. Only
 * getLocalImageResourceName derives anything, taking the file name from the image URL.
 */
package israel14.androidradio.v2.model;

/**
 * One item of a card row. The type picks the presenter (CardPresenterSelector); the main object is
 * the server model the card was built from. Plain fields, so Gson can serialise it.
 */
public class Card {

    public enum Type {
        RECORD_MAIN,
        VOD_CAT,
        VOD_SUB_CAT,
        VOD_TV_SHOW,
        VOD_MOVIE,
        FAVORITE_LIVE,
        FAVORITE_RADIO,
        FAVORITE_TV_SHOW,
        FAVORITE_MOVIE,
        SEARCH_LIVE,
        SEARCH_RECORD,
        SEARCH_RECORD_DETAILS,
        SEARCH_TV_SHOW,
        SEARCH_MOVIE
    }

    private int id;
    private String title;
    private String description;
    private String localImageResource;
    private Type type;
    private float rating;
    /**
     * Untyped, so callers cast it to the server model that matches the card's type.
     */
    private Object mainObject;
    /**
     * Public, so it is read and written directly rather than through accessors.
     */
    public boolean watched;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The image URL of the card.
     */
    public String getLocalImageResource() {
        return localImageResource;
    }

    public void setLocalImageResource(String localImageResource) {
        this.localImageResource = localImageResource;
    }

    /**
     * The file name of the image URL, or null while the card has no image (null or blank URL), in
     * which case the presenters load nothing.
     */
    public String getLocalImageResourceName() {
        if (localImageResource == null || localImageResource.trim().isEmpty()) {
            return null;
        }
        return localImageResource.substring(localImageResource.lastIndexOf('/') + 1);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public Object getMainObject() {
        return mainObject;
    }

    public void setMainObject(Object mainObject) {
        this.mainObject = mainObject;
    }
}
