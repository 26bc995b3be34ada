// Stand-in for JDeveloper's JStarterFactory: names the Java starters as a type.
package oracle.jdeveloper.runner;

public class JStarterFactory {
}
