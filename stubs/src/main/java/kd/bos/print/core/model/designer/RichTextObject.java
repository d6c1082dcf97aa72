// Stand-in for the print engine's rich text object (HTML text of a bound field or fixed text).
package kd.bos.print.core.model.designer;

public class RichTextObject extends AbstractTextObject {
}
