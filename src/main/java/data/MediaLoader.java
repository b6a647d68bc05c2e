package data;

public class MediaLoader {
}
