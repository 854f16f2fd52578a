/*
 * Pairs a modifier code from 1 to 4 with a KeyEvent key code and keeps a display name for each.
 * Names are computed in the constructor and in each setter, so the getters return stored strings
 * and the reflective lookup does not repeat.
 */
package app.ui2;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ModifierKey {

  private int primary = 0;
  private int secondary = 0;

  private String primaryName = "";
  private String secondaryName = "";

  public ModifierKey(int primary, int secondary) {
    this.primary = primary;
    this.secondary = secondary;
    primaryName = modifierName(this.primary);
    secondaryName = keyEventName(this.secondary);
  }

  public int getPrimary() {
    return primary;
  }

  public int getSecondary() {
    return secondary;
  }

  public void setPrimary(int i) {
    primary = i;
    primaryName = modifierName(primary);
  }

  public void setSecondary(int i) {
    secondary = i;
    secondaryName = keyEventName(secondary);
  }

  public String getPrimaryName() {
    return primaryName;
  }
  
  public String getSecondaryName() {
    return secondaryName;
  }

  // Modifier codes: 1 = Ctrl, 2 = Alt, 3 = AltGr, 4 = Shift
  public static String modifierName(int m) {
    // Codes outside 1 to 4, including 0, give an empty name.
    if (m == 1) {
      return "Strg";
    } else if (m == 2) {
      return "Alt";
    } else if (m == 3) {
      return "AltGr";
    } else if (m == 4) {
      return "Umshalt";
    } else
      return "";
  }


  // Name of the KeyEvent constant with the given value, without its "VK_" prefix
  public static String keyEventName(int i) {
    Field[] fields = KeyEvent.class.getDeclaredFields();
    for (Field field : fields) {
      if (Modifier.isStatic(field.getModifiers())) {
        try {
          // For static fields the argument to getInt is ignored. Fields that cannot be read as an
          // int throw and are skipped, and if several fields share the value, the first one
          // getDeclaredFields lists wins.
          if (field.getInt(field) == i) {
            return field.getName().substring(3, field.getName().length());
          }
        } catch (Exception e) {
        }
      }
    }
    return "";
  }
}
