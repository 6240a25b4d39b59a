// Stand-in for controlP5's drop-down list: a bar with its caption that opens or closes the list of
// items under it. Choosing an item closes the list and sends the sketch a group event.
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;

public class DropdownList extends Controller {

  ArrayList<String> items = new ArrayList<String>();
  Label caption = new Label(), valueLabel = new Label();
  int itemHeight = 10, barHeight = 10;
  boolean open;

  DropdownList(ControlP5 controlP5, String name, int x, int y, int w) {
    super(controlP5, name, -1, x, y, w, 0, false);
    caption.set(name);
  }

  public void setItemHeight(int itemHeight) {
    this.itemHeight = itemHeight;
  }

  public void setBarHeight(int barHeight) {
    this.barHeight = barHeight;
  }

  /**
   * The value argument is ignored here, and the list's value becomes the item's index, whereas
   * controlP5 gives the list the value passed with the chosen item.
   */
  public void addItem(String item, int value) {
    items.add(item);
  }

  public Label captionLabel() {
    return caption;
  }

  public Label valueLabel() {
    return valueLabel;
  }

  public String stringValue() {
    return value < 0 ? "" : items.get((int) value);
  }

  boolean inside(int mouseX, int mouseY) {
    int bottom = y + barHeight + (open ? items.size() * itemHeight : 0);
    return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY < bottom;
  }

  void press(int mouseX, int mouseY) {
    if (mouseY < y + barHeight) {
      open = !open;
      return;
    }
    open = false;
    setValue((mouseY - y - barHeight) / itemHeight);
    caption.set(stringValue());
  }

  void draw(PApplet sketch) {
    sketch.noStroke();
    sketch.fill(0, 60, 120);
    sketch.rect(x, y, w, barHeight);
    sketch.fill(255);
    sketch.text(caption.toString(), x + 3, y + barHeight - 4 + caption.marginTop);
    for (int i = 0; open && i < items.size(); i++) {
      int top = y + barHeight + i * itemHeight;
      sketch.fill(40);
      sketch.rect(x, top, w, itemHeight - 1);
      sketch.fill(255);
      sketch.text(items.get(i), x + 3, top + itemHeight - 5);
    }
  }
}
