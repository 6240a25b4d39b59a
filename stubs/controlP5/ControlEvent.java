// Stand-in for controlP5's event: it names the control that changed; a drop-down list's event is a
// group event.
package controlP5;

public class ControlEvent {

  Controller controller;

  ControlEvent(Controller controller) {
    this.controller = controller;
  }

  public boolean isGroup() {
    return controller instanceof DropdownList;
  }

  public DropdownList group() {
    return (DropdownList) controller;
  }
}
