package app.gallery.db;

public class ImageValues {
}
