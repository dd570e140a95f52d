/*
 * Keeps a shared static list of rectangular touch buttons and turns pointer press, drag and
 * release events into button IDs that callers poll. A press records the button under the pointer,
 * a drag updates the hovered button and a three-slot drag trail, and a release records the button
 * under the pointer and reports a click when it matches the pressed one. The pressed, released and
 * clicked getters clear their value once read, so each event is seen once. Where buttons overlap,
 * the last matching button in list order wins.
 */
import java.util.Vector;

public class TouchScreen
{
    public static Vector ButtonList = new Vector();

    static int s_iPressedID = -1;  //Id of the button last pressed
    static int s_iReleasedID = -1; //Id of the button last released
    static int s_iMouseOverID = -1;
    /**
     * Button under the pointer at press time, kept until release so a click can be detected.
     */
    static int s_iDownID = -1;
    static int s_iClickedID = -1;

    static int s_iDragID = -1;

    // Was the screen released?
    static boolean s_wasReleased = true;

    /**
     * Drag trail where -2 means an empty slot: slot 0 holds the first button touched, slot 1 a
     * later hovered button, slot 2 the latest hover once slot 1 is set.
     */
    static int[] s_iDragListenArray = { -2, -2, -2 };

    public TouchScreen()
    {
    }

    /**
     * Only an exact match on position, size and ID counts, so a moved button with the same ID is
     * not a duplicate.
     */
    static boolean ExistButton(Vector v, TouchButton b)
    {
        int s = v.size();
        for (int i = 0; i < s; i++)
        {
            TouchButton t = (TouchButton) v.elementAt(i);
            if ((t._x == b._x) &&
                    (t._y == b._y) &&
                    (t._w == b._w) &&
                    (t._h == b._h) &&
                    (t.ID == b.ID))
            {
                return true;
            }
        }
        return false;
    }

    // Creates a button of given cordinates and ID, replacing any button it overlaps or that has the same ID
    public static void addButton(int x, int y, int w, int h, int id)
    {
        TouchButton newb = new TouchButton(x, y, w, h, id);
        if (ExistButton(ButtonList, newb))
        {
            return;
        }

        int s = ButtonList.size();
        for (int i=0; i < s; i++)
        {
            TouchButton t = (TouchButton) ButtonList.elementAt(i);
            // After a removal the later elements shift down one, so i and s are decremented to
            // check the element that now sits at index i.
            if (t.Intersect(newb) || (t.ID == id))
            {
                ButtonList.removeElementAt(i);
                s--;
                i--;
            }
        }

        ButtonList.addElement(newb);
    }

    // Removes all buttons
    public static void removeAllButtons()
    {
        ButtonList.removeAllElements();
    }

    // Removes a button with given ID
    public static void removeButton(int id)
    {
        int s = ButtonList.size();
        for (int i=0; i<s; i++)
        {
            TouchButton t = (TouchButton) ButtonList.elementAt(i);
            if (t.ID == id)
            {
                ButtonList.removeElementAt(i);
                s--;
                i--;
            }
        }
    }

    // Returns: ID for last pressed button or -1
    public static int getPressedButton()
    {
        int _button = s_iPressedID;
        s_iPressedID = -1;
        return _button;
    }

    // Returns: ID for last released button or -1
    public static int getReleasedButton()
    {
        // While the pointer is still down this returns -1 and does not clear the stored ID.
        if (!s_wasReleased)
        {
            return -1;
        }

        int _button = s_iReleasedID;
        s_iReleasedID = -1;
        return _button;
    }

    public static int getOnOverButton()
    {
        if (s_wasReleased)
        {
            return -1;
        }
        else
        {
            return s_iMouseOverID;
        }
    }

    public static int getClickedButton()
    {
        int _button = s_iClickedID;
        s_iClickedID = -1;
        return _button;
    }

    public static void UpdatePointerPressed(int x, int y)
    {
        // A new press discards the drag trail of the previous gesture.
        for(int i = 0; i < 3; i++)
        {
            s_iDragListenArray[i] = -2;
        }
        
        s_wasReleased = false;
        s_iPressedID = -1;
        s_iReleasedID = -1;
        s_iMouseOverID = -1;
        s_iDownID = -1;

        int bsize = ButtonList.size();
        for (int g = 0; g < bsize; g++)
        {
            TouchButton btn = (TouchButton) ButtonList.elementAt(g);
            if (btn.Inside(x, y))
            {
                s_iPressedID = btn.ID;
                s_iReleasedID = btn.ID;
                s_iMouseOverID = btn.ID;
                s_iDownID = btn.ID;
                s_iDragListenArray[0] = btn.ID;
            }
        }
    }

    public static void UpdatePointerDragged(int x, int y)
    {
        s_wasReleased = false;
        s_iMouseOverID = -1;
        s_iDragID = -1;

        int bsize = ButtonList.size();
        for (int g = 0; g < bsize; g++)
        {
            TouchButton btn = (TouchButton) ButtonList.elementAt(g);
            if (btn.Inside(x, y))
            {
                s_iMouseOverID = btn.ID;
                s_iDragID = btn.ID;
            }
        }

        if(s_iMouseOverID == -1)
        {

        }
        else if((s_iDragListenArray[0] == -2) || (s_iDragListenArray[0] == -1))
        {
            s_iDragListenArray[0] = s_iMouseOverID;
        }
        else if((s_iDragListenArray[0] == -2) || (s_iDragListenArray[0] == -1))
        {
            
        }
        else
        {
            // Runs on every drag over any button once slot 0 is set, so slot 1 follows the latest
            // hovered button and can equal slot 0.
            s_iDragListenArray[1] = s_iMouseOverID;
        }

        // Example: press on 5 gives {5,-2,-2}, dragging onto 7 gives {5,7,7}, and dragging off all
        // buttons then leaves {5,7,-1}.
        if((s_iDragListenArray[1] != -2) && (s_iDragListenArray[1] != -1))
        {
            s_iDragListenArray[2] = s_iMouseOverID;
        }
    }

    public static void UpdatePointerReleased(int x, int y)
    {
        s_wasReleased = true;
        int bsize = ButtonList.size();
        s_iReleasedID = -1;

        for(int i = 0; i < 3; i++)
        {
            s_iDragListenArray[i] = -2;
        }

        for (int g = 0; g < bsize; g++)
        {
            TouchButton btn = (TouchButton) ButtonList.elementAt(g);
            if (btn.Inside(x, y))
            {
                s_iReleasedID = btn.ID;
            }
        }

        // A click needs release and press on the same button; if they differ, a click that has not
        // been read yet is left in place.
        if (s_iReleasedID == s_iDownID)
        {
            s_iClickedID = s_iReleasedID;
        }

        s_iPressedID = -1;
        s_iMouseOverID = -1;
        s_iDownID = -1;
        s_iDragID = -1;
    }

    public static boolean wasPointerReleased()
    {
        return s_wasReleased;
    }
}
