package slide;


public class SlideController {
}
