// Stand-in for controlP5's label and its style: a text, upper-cased when asked, moved down by
// marginTop.
package controlP5;

public class Label {

  public int marginTop;
  String text = "";
  boolean upperCase;

  public void toUpperCase(boolean upperCase) {
    this.upperCase = upperCase;
  }

  public void set(String text) {
    this.text = text;
  }

  public Label style() {
    return this;
  }

  public String toString() {
    return upperCase ? text.toUpperCase() : text;
  }
}
