// Stand-in for Processing's OpenGL renderer, which is not served for Processing 1.2.1: it draws
// with Processing's own software 3D renderer, PGraphics3D, and adds nothing.
package processing.opengl;

public class PGraphicsOpenGL extends processing.core.PGraphics3D {
}
