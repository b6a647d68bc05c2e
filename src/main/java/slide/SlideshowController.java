package slide;


public class SlideshowController {
}
