package transition;


public class TransitionHelper {
}
