package app.gallery.db;

public class EntityMapper {
}
