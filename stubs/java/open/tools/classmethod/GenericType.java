/* Small replacement of the open.* base library (not downloadable), written for this project from its callers. */
package open.tools.classmethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Item classes of List levels, by depth: type()[0] for the outer list, type()[1] for a nested list. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD })
public @interface GenericType {
	Class<?>[] type();
}
