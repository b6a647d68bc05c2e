package imagejob;


public class BitmapJob {
}
