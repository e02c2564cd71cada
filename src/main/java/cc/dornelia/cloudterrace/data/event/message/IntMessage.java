/*
 * Mutable holder for one int value that can be read and replaced after construction.
 */
package cc.dornelia.cloudterrace.data.event.message;

public class IntMessage {
  private int value;

  public IntMessage(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  public void setValue(int value) {
    this.value = value;
  }
}
