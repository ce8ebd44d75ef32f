package c.d;

/** The app's Application base. */
public class b_2 extends android.app.Application {
}
