package cn.fendatra.midlibrary.widget.floatingactionbutton;

/**
 * A menu of sub buttons opening around a FloatingActionButton. The built screens only keep a
 * field of this type and never create one, so it has no members.
 */
public class FloatingActionMenu {
}
