package slide;


public class SlideOptions {
}
