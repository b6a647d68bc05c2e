package selection;


public class ImageChecker {
}
