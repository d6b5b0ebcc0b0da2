package unnamed;

/** An action a text field runs on its IME action. */
public interface ActionHandle {
}
