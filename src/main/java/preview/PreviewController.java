package preview;


public class PreviewController {
}
