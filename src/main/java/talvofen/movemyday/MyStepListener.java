/*
 * Callback interface whose implementations Model collects in its listener list.
 */
package talvofen.movemyday;

public interface MyStepListener {

    void onStep();
    void passValue();

}
