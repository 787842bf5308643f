/*
 * Pairs a value of any type with a boolean flag; both are public fields set by the constructor.
 */
package app.data2;

public class ValueHolder<T> {
  public T value;
  public boolean flag;
  public ValueHolder(boolean flag, T t){
    this.value = t;
    this.flag = flag;
  }
  public T getValue(){
    return this.value;
  }
  public boolean getFlag(){
    return this.flag;
  }
}
