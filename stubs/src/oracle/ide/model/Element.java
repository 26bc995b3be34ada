// Stand-in for JDeveloper's Element: something that can be selected in a view.
package oracle.ide.model;

public interface Element {
}
