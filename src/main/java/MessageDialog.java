/**
 * A modal, full-screen dialog that shows one message. A black background widget covers the whole
 * display, and a message box is centred on it, sized from the message as measured with font item 0
 * of gameFlow. onActivate pops this screen from its host, while onConfirm does nothing and returns
 * false. The box width is the text width, raised to at least 50, plus 10. For example, text 30
 * pixels wide is raised to 50, giving a 60-pixel box. The height is the text height plus one "X"
 * line plus 15.
 */
public final class MessageDialog extends BaseScreen
{
    public Widget frame;

    public Widget messageBox;

    public MessageDialog(Display2 display, String mess)
    {
        super(display, 0);
        this.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        this.autoSize = false;


        //========== Full-screen background frame ==========
        this.frame = new Widget("", this, null);
        this.frame.setBounds(Rect.create(0, 0, Display3.getWidth(), Display3.getHeight()));
        this.frame.backgroundState.setFillColor(0);
        this.frame.autoSize = false;
        this.frame.setPressed(false);

        String mMessage = mess;

            BitmapFont paint = GameScreen2.gameFlow.getItem(0);

            // Height of one line plus a one-pixel gap.
            int lineHeight = paint.measureHeight("X", false, 0) + 1;

            int width = paint.measureWidth(mMessage, false, 0);
            if (width < 50) width = 50;
            int boxWidth = width + 10;

            int textHeight = paint.measureHeight(mMessage, false, 0);
            int boxHeight = textHeight + lineHeight + 15;

        // Centre the message box on screen.
        int[] bounds = Rect.create((Display3.getWidth() >> 1) - (boxWidth >> 1), (Display3.getHeight() >> 1) - (boxHeight >> 1),
                (Display3.getWidth() >> 1) + (boxWidth >> 1), (Display3.getHeight() >> 1) + (boxHeight >> 1));
        this.messageBox = new Widget(mMessage, this, bounds);

        this.messageBox.backgroundState.setFillColor(0);

        this.messageBox.backgroundState.setFillMode(0);

        this.messageBox.backgroundState.setPadding(5);

        this.messageBox.backgroundState.setCornerRadius(5);
        this.messageBox.backgroundState.setCornerRadius(5);

        this.messageBox.autoSize = false;
        this.messageBox.setPressed(false);


        // modal is set only after both widgets exist, as the last step of construction.
        this.modal = true;
        return;
    }

    private void dismiss()
    {
        this.getHost().pop(false);
    }

    @Override
    public final boolean onConfirm() {

        return false;
    }

    @Override
    public final boolean onActivate() {

        this.dismiss();

        return false;
    }
}
