/**
 * Holds a fixed table of four map destinations, each with an id, two icon ids, four texts and a
 * point on image 455. buildEntries fills the table once in the constructor, so image 455 and the
 * texts must be loadable by then. The getters index the table directly by position, and indexOfId
 * translates an id to that position.
 */
public final class TextStore
{
    /**
     * Position in this array is the index the getters take; each entry's id equals its position.
     */
    private Entry[] entries;

    /**
     * Set to 4 by buildEntries and used as the bound in indexOfId.
     */
    public int count;

    public TextStore()
    {
        buildEntries();
    }

    /**
     * All getters index the array directly, so an index outside 0 to count-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getIconId( int index )
    {
        return entries[ index ].iconId;
    }

    public final int getSelectedIconId( int index )
    {
        return entries[ index ].selectedIconId;
    }

    public final int getWidth2( int index )
    {
        return entries[ index ].dims[ 0 ];
    }

    public final int getHeight2( int index )
    {
        return entries[ index ].dims[ 1 ];
    }

    public final String getTitle( int index )
    {
        return entries[ index ].title;
    }

    public final String getSubtitle( int index )
    {
        return entries[ index ].subtitle;
    }

    public final String getHint( int index )
    {
        return entries[ index ].hint;
    }

    public final String getDescription( int index )
    {
        return entries[ index ].description;
    }

    /**
     * Linear search over the first count entries; returns the first match, or -1 when no entry has
     * the id.
     */
    public final int indexOfId( int id )
    {
        for ( int i = 0; i < count; i++ )
        {
            if ( entries[ i ].id == id )
            {
                return i;
            }
        }

        return -1;
    }

    private void buildEntries()
    {
        count = 4;

        entries = new Entry[ count ];

        // Point coordinates are scaled from the size of image 455, so they keep the same relative
        // spot whatever the image's size.
        int mapWidth = ResourceArchive.getImage( 455 ).getWidth();

        int mapHeight = ResourceArchive.getImage( 455 ).getHeight();

        for ( int i = 0; i < count; i++ )
        {
            switch ( i )
            {
                // default shares the body of case 0.
                case 0:
                default:
                    entries[ i ] = new Entry();
                    entries[ i ].id = 0;
                    // iconId 456 to 459 and selectedIconId 460 to 463 are among the image slots
                    // LevelMenuScreen releases.
                    entries[ i ].iconId = 456;
                    entries[ i ].selectedIconId = 460;
                    entries[ i ].title = GameScreen2.getText( 5131 );
                    entries[ i ].subtitle = GameScreen2.getText( 5124 );
                    GameScreen2.getText( 4878 );
                    GameScreen2.getText( 4871 );
                    entries[ i ].hint = GameScreen2.getText( 4864 );
                    entries[ i ].description = GameScreen2.getText( 5120 );
                    // Multiplication comes before division, so the result truncates once: with a
                    // 200x150 map, entry 0 sits at 140, 81.
                    entries[ i ].dims[ 0 ] = 7 * mapWidth / 10;
                    entries[ i ].dims[ 1 ] = 54 * mapHeight / 100;
                    entries[ i ].dims[ 2 ] = 0;
                    entries[ i ].dims[ 3 ] = 0;
                    entries[ i ].dims[ 4 ] = 0;
                    entries[ i ].dims[ 5 ] = 0;
                    entries[ i ].dims[ 6 ] = 0;
                    entries[ i ].dims[ 7 ] = 0;
                    break;
                case 1:
                    entries[ i ] = new Entry();
                    entries[ i ].id = 1;
                    entries[ i ].iconId = 457;
                    entries[ i ].selectedIconId = 461;
                    entries[ i ].title = GameScreen2.getText( 5132 );
                    entries[ i ].subtitle = GameScreen2.getText( 5125 );
                    GameScreen2.getText( 4879 );
                    GameScreen2.getText( 4872 );
                    entries[ i ].hint = GameScreen2.getText( 4865 );
                    entries[ i ].description = GameScreen2.getText( 5121 );
                    entries[ i ].dims[ 0 ] = 8 * mapWidth / 10;
                    entries[ i ].dims[ 1 ] = 65 * mapHeight / 100;
                    entries[ i ].dims[ 2 ] = 0;
                    entries[ i ].dims[ 3 ] = 0;
                    entries[ i ].dims[ 4 ] = 0;
                    entries[ i ].dims[ 5 ] = 0;
                    entries[ i ].dims[ 6 ] = 0;
                    entries[ i ].dims[ 7 ] = 0;
                    break;
                case 2:
                    entries[ i ] = new Entry();
                    entries[ i ].id = 2;
                    entries[ i ].iconId = 458;
                    entries[ i ].selectedIconId = 462;
                    entries[ i ].title = GameScreen2.getText( 5135 );
                    entries[ i ].subtitle = GameScreen2.getText( 5128 );
                    GameScreen2.getText( 4883 );
                    GameScreen2.getText( 4875 );
                    entries[ i ].hint = GameScreen2.getText( 4868 );
                    entries[ i ].description = GameScreen2.getText( 5122 );
                    entries[ i ].dims[ 0 ] = 4 * mapWidth / 10;
                    entries[ i ].dims[ 1 ] = 69 * mapHeight / 100;
                    entries[ i ].dims[ 2 ] = 0;
                    entries[ i ].dims[ 3 ] = 0;
                    entries[ i ].dims[ 4 ] = 0;
                    entries[ i ].dims[ 5 ] = 0;
                    entries[ i ].dims[ 6 ] = 0;
                    entries[ i ].dims[ 7 ] = 0;
                    break;
                case 3:
                    entries[ i ] = new Entry();
                    entries[ i ].id = 3;
                    entries[ i ].iconId = 459;
                    entries[ i ].selectedIconId = 463;
                    entries[ i ].title = GameScreen2.getText( 5136 );
                    entries[ i ].subtitle = GameScreen2.getText( 5129 );
                    GameScreen2.getText( 4884 );
                    GameScreen2.getText( 4876 );
                    entries[ i ].hint = GameScreen2.getText( 4869 );
                    entries[ i ].description = GameScreen2.getText( 5123 );
                    // Entry 3 uses hundredths for x as well, for example 12 * 200 / 100 = 24.
                    entries[ i ].dims[ 0 ] = 12 * mapWidth / 100;
                    entries[ i ].dims[ 1 ] = 31 * mapHeight / 100;
                    entries[ i ].dims[ 2 ] = 0;
                    entries[ i ].dims[ 3 ] = 0;
                    entries[ i ].dims[ 4 ] = 0;
                    entries[ i ].dims[ 5 ] = 0;
                    entries[ i ].dims[ 6 ] = 0;
                    entries[ i ].dims[ 7 ] = 0;
                    break;
            }
        }
    }

    /**
     * Plain record; dims has eight slots, but only slots 0 and 1, the map x and y, are set to
     * anything other than zero.
     */
    public static class Entry
    {
        public int id;

        public int[] dims = new int[ 8 ];

        public int iconId;

        public int selectedIconId;

        public String title;

        public String subtitle;

        public String hint;

        public String description;
    }
}
