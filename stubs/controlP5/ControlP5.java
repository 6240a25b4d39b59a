// Stand-in for the controlP5 GUI library: it keeps the controls that the sketch adds, draws them
// over the sketch after each draw() and hands them the sketch's mouse events. A control calls the
// sketch's method of its own name, then the sketch's controlEvent.
package controlP5;

import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import processing.core.PApplet;

public class ControlP5 {

  PApplet sketch;
  ArrayList<Controller> controllers = new ArrayList<Controller>();
  Controller pressed;

  public ControlP5(PApplet sketch) {
    this.sketch = sketch;
    sketch.registerDraw(this);
    sketch.registerMouseEvent(this);
  }

  Controller add(Controller controller) {
    controllers.add(controller);
    return controller;
  }

  public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
    return (Slider) add(new Slider(this, name, min, max, value, x, y, w, h));
  }

  public Controller addToggle(String name, boolean value, int x, int y, int w, int h) {
    return add(new Controller(this, name, value ? 1 : 0, x, y, w, h, true));
  }

  public Controller addBang(String name, int x, int y, int w, int h) {
    return add(new Controller(this, name, 0, x, y, w, h, false));
  }

  public DropdownList addDropdownList(String name, int x, int y, int w, int h) {
    return (DropdownList) add(new DropdownList(this, name, x, y, w));
  }

  public Controller controller(String name) {
    for (Controller controller : controllers) if (controller.name.equals(name)) return controller;
    return null;
  }

  public void draw() {
    sketch.pushStyle();
    sketch.colorMode(PApplet.RGB, 255);
    sketch.textSize(10);
    // The controls stay in front of the mesh.
    sketch.hint(PApplet.DISABLE_DEPTH_TEST);
    for (Controller controller : controllers) controller.draw(sketch);
    sketch.hint(PApplet.ENABLE_DEPTH_TEST);
    sketch.popStyle();
  }

  public void mouseEvent(MouseEvent event) {
    int x = event.getX(), y = event.getY();
    if (event.getID() == MouseEvent.MOUSE_PRESSED) {
      // The last control added is drawn on top, so it takes the press.
      pressed = null;
      for (Controller controller : controllers) if (controller.inside(x, y)) pressed = controller;
      if (pressed != null) pressed.press(x, y);
    } else if (event.getID() == MouseEvent.MOUSE_DRAGGED && pressed != null) {
      pressed.drag(x, y);
    }
  }

  void broadcast(Controller controller) {
    try {
      for (Method method : sketch.getClass().getMethods()) {
        if (!method.getName().equals(controller.name)) continue;
        Class<?>[] types = method.getParameterTypes();
        if (types.length == 0) method.invoke(sketch);
        else if (types[0] == float.class) method.invoke(sketch, controller.value);
        else if (types[0] == int.class) method.invoke(sketch, Math.round(controller.value));
        else if (types[0] == boolean.class) method.invoke(sketch, controller.value > 0);
      }
      sketch.getClass().getMethod("controlEvent", ControlEvent.class).invoke(sketch, new ControlEvent(controller));
    } catch (InvocationTargetException e) {
      e.getCause().printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
