class PhysicalObject
{
	public void update()
	{
		// Compute Corresponding screen position and give it to the animation engine
		
		if(type == BALL)
		{
			// With more than two jumpSteps left the action is 3, between one and two it is 4, and
			// on the last step it is 3 again.
			if(jumpTimeLeft > 0)
			{
			    this.m_animObject.changePriority(2, -1);
				// Ball just in Air
				if(jumpTimeLeft > 2*jumpStep)
					this.m_animObject.setCurrentAction(3);
				else if(jumpTimeLeft > jumpStep) 
					this.m_animObject.setCurrentAction(4);
				else
					this.m_animObject.setCurrentAction(3); 
			}
			else if(bDesactivated)
			{
	            if(m_inactive == false)
	            {
	            	doAnimBallInPocket();
	            }
	        }
	        else
	        {
	        	if(speed == 0 && XY_spin[0] == 0 && XY_spin[1] == 0)
	        	{
	        		// Not moving
	        		if(this.m_animObject.nCurrentAction == 0 || (this.m_type == 0 && this.m_animObject.nCurrentAction != 2))
	        		{
	        			// nextInt() & 3 stays within 0..3 even for negative values, so types above
	        			// 8 pick action 2..5 at random and the others use 2.
	        			this.m_animObject.setCurrentAction(m_type > 8 ? 2 + (GameCanvasEx._rand.nextInt() & 0x00000003) : 2);
	        		}
	        	}
	            else if(this.m_animObject.nCurrentAction != 0)
	            {
	            	// Moving
	            	this.m_animObject.setCurrentAction(0);
	            }
	        }
			
			// Positions are 14-bit fixed point; >> 14 drops the fraction, and y is negated for the
			// screen.
			this.m_animObject.setPosition((x >> 14) + GameCanvasEx.m_tableOffset_X, -(y >> 14) + GameCanvasEx.m_tableOffset_Y);
		}
		else if(m_type == 66) // hand moving the cue ball
		{
			switch(this.m_animObject.nCurrentAction)
			{
				case 0 :
					// hand goes to the ball
					int step_x = (((GameCanvasEx.m_pBallMovedByHand.x >> 14) + GameCanvasEx.m_tableOffset_X) - this.m_animObject.nScreenPosX)/3;
					int step_y = ((- (GameCanvasEx.m_pBallMovedByHand.y >> 14)) - this.m_animObject.nScreenPosY + GameCanvasEx.m_tableOffset_Y) / 3;
					this.m_animObject.setPosition(this.m_animObject.nScreenPosX + step_x, this.m_animObject.nScreenPosY + step_y);
					if(step_x == 0 && step_y == 0)
					{
						GameCanvasEx.m_pBallMovedByHand.m_animObject.bUseWiseDraw = false;
						this.m_animObject.setPosition((GameCanvasEx.m_pBallMovedByHand.x >> 14) + GameCanvasEx.m_tableOffset_X, - (GameCanvasEx.m_pBallMovedByHand.y >> 14) + GameCanvasEx.m_tableOffset_Y);
						this.m_animObject.setCurrentAction(1);
					}
					break;
				case 1 :
					
					GameCanvasEx.m_pBallMovedByHand.m_animObject.bUseWiseDraw = false;
					if(!GameCanvasEx.m_bIsHandFinisedAnim)
					{
						// hand carries the ball to its target point
						int pointX = (GameCanvasEx.m_pBallMovedByHand.point0[0] >> 14) + GameCanvasEx.m_tableOffset_X;
						int animX = this.m_animObject.nScreenPosX;
						int pointY = (-(GameCanvasEx.m_pBallMovedByHand.point0[1] >> 14)) + GameCanvasEx.m_tableOffset_Y;
						int animY = this.m_animObject.nScreenPosY;
				
						 step_x = (pointX - animX)/3;
						 step_y = (pointY - animY )/3;
						
						// The same screen step is applied to the ball in fixed point, with y
						// negated back.
						GameCanvasEx.m_pBallMovedByHand.setPosition(GameCanvasEx.m_pBallMovedByHand.x+ (step_x << 14), GameCanvasEx.m_pBallMovedByHand.y+ (-(step_y << 14)));
						if(GameCanvasEx.m_pBallMovedByHand != null && this.m_animObject != null)
						this.m_animObject.setPosition((GameCanvasEx.m_pBallMovedByHand.x >> 14) + GameCanvasEx.m_tableOffset_X, - (GameCanvasEx.m_pBallMovedByHand.y >> 14)+ GameCanvasEx.m_tableOffset_Y);
						if(step_x == 0 && step_y == 0)
						{
							// The steps stop up to 2 pixels short, so the ball is placed exactly
							// on point0.
							GameCanvasEx.m_pBallMovedByHand.setPosition(GameCanvasEx.m_pBallMovedByHand.point0[0], GameCanvasEx.m_pBallMovedByHand.point0[1]);
							GameCanvasEx.m_bIsHandFinisedAnim = true;
						}
						
					}
					else
					{
						// animation finished: the hand follows the ball
					
						{
							this.m_animObject.setPosition((GameCanvasEx.m_pBallMovedByHand.x >> 14) + GameCanvasEx.m_tableOffset_X, - (GameCanvasEx.m_pBallMovedByHand.y >> 14) + GameCanvasEx.m_tableOffset_Y);	
						}
					}
					break;
			}
		}
		else if(type == CUE)
		{
			switch(this.m_animObject.nCurrentAction)
			{
	        case 3:
	            // power back => set cue distance from ball
	            this.m_animObject.bUseWiseDraw = false;
	            // 32768 moves the cue back 2 units per frame.
	            GameCanvasEx.m_cueDistanceFromBall += 32768;
	            break;
				
	        case 4:
	            // The forward stroke is 1638400 (100 units) or 245760 (15 units) per frame,
	            // clamped so the cue stays at least one radius from the ball.
	            GameCanvasEx.m_cueDistanceFromBall -= (GameCanvasEx.s_bIsBigSwing ? 1638400 : 245760);
	            if(GameCanvasEx.m_cueDistanceFromBall < _BALL_RADIUS)
	            	 GameCanvasEx.m_cueDistanceFromBall = _BALL_RADIUS;
	            break;
				
	        case 5:
	            this.m_animObject.bUseWiseDraw = false;
	            GameCanvasEx.m_cueDistanceFromBall = 131072;
	            // The distance is 131072, which is 8 units, plus the effective power × 46.
	            GameCanvasEx.m_cueDistanceFromBall = GameCanvasEx.m_fPower_Effective*46 + 131072;
	            break;
				
	        case 8:
	            this.m_animObject.bUseWiseDraw = false;
	            // 81920 is 5 units per frame.
	            GameCanvasEx.m_cueDistanceFromBall -= 81920;
	            if(GameCanvasEx.m_cueDistanceFromBall < _BALL_RADIUS)
	            	GameCanvasEx.m_cueDistanceFromBall = _BALL_RADIUS;
	            break;
				
	        case 9:
	            this.m_animObject.bUseWiseDraw = false;
	            GameCanvasEx.m_cueDistanceFromBall += 81920;
	            break;
				
	        case 10:
	            {
	                // cue fading out
	                this.m_animObject.bUseWiseDraw = false;
	                GameCanvasEx.m_fadeOutTimeLeft -= GameCanvasEx.m_iTimeDiff;
	                // Action 11 has no case in the switch, so the cue stays hidden from here on.
	                if(GameCanvasEx.m_fadeOutTimeLeft <= 0 || AnimatedObject.m_cueAlpha <= 0)
	                {
	                    AnimatedObject.m_cueAlpha = 0;
	                    s_cueAlphaCumul = 0;
	                    this.m_animObject.nCurrentAction = 11;
	                }
	            }
	            break;
			}
	
	        // A fading or hidden cue keeps its last position.
	        if((this.m_animObject.nCurrentAction != 10) && (this.m_animObject.nCurrentAction != 11))
	        {
	            int[] v = GameCanvasEx.new1_Vector2D(GameCanvasEx.m_cueTargetDirection);
	            GameCanvasEx.Vector2D_normalize(v);
	            // The negated distance puts the cue behind the ball, opposite
	            // m_cueTargetDirection.
	            GameCanvasEx.Vector2D_mul(v, -GameCanvasEx.m_cueDistanceFromBall);
	            this.m_animObject.setPosition(((GameCanvasEx.m_pCueBall.x + v[0]) >> 14) + GameCanvasEx.m_tableOffset_X, -((GameCanvasEx.m_pCueBall.y + v[1]) >> 14) + GameCanvasEx.m_tableOffset_Y);
	        }
		}
	}

	
    /**
     * Runs each frame for a pocketed ball: it slides the ball to the pocket centre, then plays
     * action 1 once and sets m_inactive when that ends.
     */
    void doAnimBallInPocket()
    {
        if(this.m_animObject.nCurrentAction == 1)
        {
            if(m_inactive == false)
            {
                if(this.m_animObject.isEndOfAnimation())
                {
                    m_inactive = true;
                    this.m_animObject.removeFromDrawList();
                }
            }
            return;
        }

        // With no pocket recorded, the ball skips the slide.
        if(((pPocketCollide == null) || IsBallFullyInsidePocket()))
        {
            this.m_animObject.setCurrentAction(1);
        }
        else
        {
        	int dx = (pPocketCollide.x - x);
            int dy = (pPocketCollide.y - y);
            // Halving the gap each frame, a gap of 40960 becomes 20480 and then 10240, until the
            // ball is within IsBallFullyInsidePocket range.
            x += (dx>>1);
            y += (dy>>1);
        }

    }

    // true when the ball centre is close enough to the pocket centre
    boolean IsBallFullyInsidePocket()
    {
        int[] v = new int[2];

        v[0] = pPocketCollide.x - x;
        v[1] = pPocketCollide.y - y;
        // 123904 is 2.75² × 16384, so the centres must be within 2.75 units.
        return (GameCanvasEx.Vector2D_squareLengthOf(v) < 123904);
    }



    PhysicalObject(int c,AnimatedObject object)
    {
        // Each BALL, POCKET, cushion edge, cushion vertex and TABLE_BOUNDS object is pushed onto
        // the front of its static list, so list order is the reverse of creation. TABLE and CUE
        // join no list.
        type = c;
        
        switch(type)
        {
            case BALL:
                direction = GameCanvasEx.new2_Vector2D(0, 0);
                deltaPosition = new int[2];
                XY_spin = new int[2];
                point0 = new int [2];
                point1 = new int [2];
                pNext = PhysicEngine_pRootBalls;
                PhysicEngine_pRootBalls = this;
                // The sim copy is taken before m_animObject and m_type are set below, so it has
                // neither until setTo runs.
                pCopy = new PhysicalObject(this);
                pCopy.pNext = PhysicEngine_pRootBalls_sim;
                PhysicEngine_pRootBalls_sim = pCopy;
                break;

            case POCKET:
            	point0 = new int [2];
                pNext = PhysicEngine_pRootPockets;
                PhysicEngine_pRootPockets = this;
                break;

            case CUSHION_EDGE:
            	point0 = new int [2];
                point1 = new int [2]; 
                normal = new int [2];
                direction = GameCanvasEx.new2_Vector2D(0, 0);
                pNext = PhysicEngine_pRootCushionsEdge;
                PhysicEngine_pRootCushionsEdge = this;
                break;

            case CUSHION_VERTEX:
                pNext = PhysicEngine_pRootCushionsVertex;
                PhysicEngine_pRootCushionsVertex = this;
				break;

            case TABLE_BOUNDS:
                pNext = PhysicEngine_pRootOutOfBounds;
                PhysicEngine_pRootOutOfBounds = this;
                break;

            case CUE:
            	point0 = new int [2];
                point1 = new int [2];
                break;
        }
        
        // With a null object, m_animObject stays null and m_type stays 0; update() dereferences
        // m_animObject.
        if(object != null)
        {
        	m_animObject = object;
        	m_type = object.nAObjectDataType;
        }
        
    }

    // copy constructor
    PhysicalObject(PhysicalObject b)
    {
        // can stay NULL
        this.m_animObject      = b.m_animObject;
        this._pNext     = b._pNext;
        this.m_inactive = b.m_inactive;
        this.m_timeAnimBallInPocket = b.m_timeAnimBallInPocket;
        // pNext, pCopy and m_type are not copied, so the copy joins no list until its creator
        // links it.
        this.type       = b.type;
        this.x              = b.x;
        this.y              = b.y;
        this.bDesactivated  = b.bDesactivated;
        this.jumpTimeLeft   = b.jumpTimeLeft;
        this.jumpStep       = b.jumpStep;
        this.Z_spin_ratio   = b.Z_spin_ratio;
        this.pPocketCollide = b.pPocketCollide;
        this.speed          = b.speed;
        // The vectors are duplicated rather than shared, so moving the copy never changes b.
        if(b.direction != null)
        {
        	this.direction = GameCanvasEx.new1_Vector2D(b.direction);
        }
        if(b.deltaPosition != null)
        {
        	this.deltaPosition = GameCanvasEx.new1_Vector2D(b.deltaPosition);
        }
        if(b.XY_spin != null)
        {
            this.XY_spin = GameCanvasEx.new1_Vector2D(b.XY_spin);
        }
        if(b.point0 != null)
        {
            this.point0 = GameCanvasEx.new1_Vector2D(b.point0);
        }
        if(b.point1 != null)
        {
            this.point1 = GameCanvasEx.new1_Vector2D(b.point1);
        }
        if(b.normal != null)
        {
            this.normal = GameCanvasEx.new1_Vector2D(b.normal);
        }
    }

    /**
     * Copies state from b without touching pNext or pCopy. For a BALL, the arrays are copied
     * element by element into this object's own arrays, which must already exist; other types copy
     * only the common fields.
     */
    void setTo(PhysicalObject b)
    {
        this.m_type     = b.m_type;
        this.m_animObject      = b.m_animObject;
        this._pNext     = b._pNext;
        this.m_inactive = b.m_inactive;
        this.m_timeAnimBallInPocket = b.m_timeAnimBallInPocket;
        this.type       = b.type;
        this.x              = b.x;
        this.y              = b.y;
        switch(this.type)
        {
            case BALL:
                this.speed          = b.speed;
                this.direction[0]   = b.direction[0];
                this.direction[1]   = b.direction[1];
                this.bDesactivated  = b.bDesactivated;
                this.jumpTimeLeft   = b.jumpTimeLeft;
                this.jumpStep       = b.jumpStep;
                this.Z_spin_ratio   = b.Z_spin_ratio;
                this.pPocketCollide = b.pPocketCollide;
                this.deltaPosition[0]   = b.deltaPosition[0];
                this.deltaPosition[1]   = b.deltaPosition[1];
                this.XY_spin[0]         = b.XY_spin[0];
                this.XY_spin[1]         = b.XY_spin[1];
                break;
        }
    }

    
////////  member functions:

    void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;

    }

    void move(int dx, int dy)
    {
        this.x += dx;
        this.y += dy;
    }

    //computes the ball move deltas, called with the time left until the next collision or the whole time step
    void computeMove(int time)
    {
        if(jumpTimeLeft == 0)
        {
            // speed × direction >> 14 gives the velocity, and × time >> 10 treats 1024 time units
            // as 1. A speed of 16384, direction (16384, 0) and time 512 give a delta x of 8192.
            deltaPosition[0] = (((int) (((long)direction[0]*(long)speed)>>14))*time)>>10;
            deltaPosition[1] = (((int) (((long)direction[1]*(long)speed)>>14))*time)>>10;
        }
        else // is in jump
        {
            if(jumpTimeLeft <= time) // hit touch
            {
            	// jumpTimeLeft is cleared before the pocket test, so
            	// PhysicEngine_getPocketCollision gets time 0 and only checks overlap at the
            	// landing spot.
            	jumpTimeLeft = 0;
            	jumpStep     = 0;

                for(PhysicalObject pPocket = PhysicEngine_pRootPockets;  pPocket != null; pPocket = pPocket.pNext)
                {
                    if(0 == PhysicEngine_getPocketCollision(jumpTimeLeft, GameCanvasEx.m_pCueBall, pPocket))
                    {
                        GameCanvasEx.Game_NotifyCollision(GameCanvasEx.m_pCueBall, pPocket);
                        doCollisionPocket(GameCanvasEx.m_pCueBall, pPocket);
                        bDesactivated     = true;
                        break;
                    }
                }
                if(!bDesactivated) // test if not in Table
                {
                    // The y bounds are compared against -y because y is stored negated.
                    if(x - _BALL_RADIUS < _MIN_X_TABLE ||
                       x + _BALL_RADIUS > _MAX_X_TABLE ||
                      -y - _BALL_RADIUS <  _MIN_Y_TABLE ||
                      -y + _BALL_RADIUS >  _MAX_Y_TABLE)
                    {
                        speed     = 0;
                        GameCanvasEx.Game_NotifyCollision(GameCanvasEx.m_pCueBall, PhysicEngine_pRootOutOfBounds);
                        bDesactivated   = true;
                    }
                    else
                    {
                        GameCanvasEx.Game_NotifyCollision(GameCanvasEx.m_pCueBall, PhysicEngine_pRootTable);
                        speed >>= 1;
                    }
                }
            }
            else
            {
                jumpTimeLeft -= time;
            }
            // While jumping, and on the landing call, the ball covers a third of its normal
            // distance.
            deltaPosition[0] = (((int) (((long)direction[0]*(long)speed)>>14)/3)*time)>>10;
            deltaPosition[1] = (((int) (((long)direction[1]*(long)speed)>>14)/3)*time)>>10;
        }
    }

    void doMove(int time)
    {
        x += deltaPosition[0];
        y += deltaPosition[1];

        // timeFxd is time × 16, so 1024 time units become 16384 (1.0); with that time, friction
        // removes 196608 from speed.
        int timeFxd = (int)((long)time<<14)>>DEFAULT_POWER;

		long tmp;
        if(0 != speed)
        {
			tmp = (long)_STOP_ACCELERATION*timeFxd;
            speed -= (int)(tmp>>14);
            // Below 16384 the ball snaps to rest, and the deltas are cleared so the next swept box
            // is just its position.
            if(speed < 16384)
            {
                speed = 0;
                deltaPosition[0] = 0;
                deltaPosition[1] = 0;
            }
        }

        if(0 != XY_spin[0] || 0 != XY_spin[1])
        {
            int spinSpeed = GameCanvasEx.Vector2D_lengthOf(XY_spin);
            // normalize spin
            if(0 != spinSpeed)
            {
                int[] v = new int[2];
                v[0] = -XY_spin[0];
                v[1] = -XY_spin[1];
                GameCanvasEx.Vector2D_div(v, spinSpeed);
                // Spin loses a fixed amount per unit of time along its own direction; when the
                // loss exceeds its length it stops instead of reversing.
                int spinDeceleration = (int) ((long)(_SPIN_STOP_ACCELERATION*(long)timeFxd)>>14);
                GameCanvasEx.Vector2D_mul(v, spinDeceleration);
                //
                if(spinDeceleration > spinSpeed)
                    XY_spin[0] = XY_spin[1] = 0;
                else
                    GameCanvasEx.Vector2D_add(XY_spin, v);
            }
            else
                XY_spin[0] = XY_spin[1] = 0;

            
            // The remaining spin is added to the velocity, then speed and the unit direction are
            // derived again, so spin bends the path until it runs out.
            int[] v = new int[2];
            v[0] = XY_spin[0];
            v[1] = XY_spin[1];
            GameCanvasEx.Vector2D_mul(v, timeFxd);
            GameCanvasEx.Vector2D_mul(direction, speed);
            GameCanvasEx.Vector2D_add(direction, v);
            speed = GameCanvasEx.Vector2D_lengthOf(direction);
            if(speed != 0)
                GameCanvasEx.Vector2D_div(direction, speed);
        }
    }

    boolean isMoving()
    {
        return (speed != 0 || XY_spin[0] != 0 || XY_spin[1] != 0);
    }
    
    static int g_iBallsMovingInFrame;
    
    static final int BALL                 = 1;
    static final int POCKET               = 2;
    static final int CUSHION_EDGE         = 8;
    static final int CUSHION_VERTEX       = 16;
    static final int CUSHION_EDGE_VERTICAL = 32;
    static final int CUSHION_EDGE_HORIZONTAL = 64;
    static final int TABLE_BOUNDS         = 128;
    static final int TABLE                = 256;
    static final int CUE                  = 512;

    static PhysicalObject PhysicEngine_pRootBalls; 
    static PhysicalObject PhysicEngine_pRootBalls_sim; 
    static PhysicalObject PhysicEngine_pRootCushionsEdge;  
    static PhysicalObject PhysicEngine_pRootCushionsVertex; 
    static PhysicalObject PhysicEngine_pRootPockets;
    /**
     * Built during class initialisation, and its TABLE_BOUNDS case links it onto its own list. It
     * and PhysicEngine_pRootTable are the other party notified when a jumping ball lands.
     */
    static PhysicalObject PhysicEngine_pRootOutOfBounds = new PhysicalObject(TABLE_BOUNDS, null);
    static PhysicalObject PhysicEngine_pRootTable  = new PhysicalObject(TABLE, null);

    static PhysicalObject PhysicEngine_pCollidingBall;
    static PhysicalObject PhysicEngine_pCollidingObject;
    
    static PhysicalObject[] PhysicEngine_CushionsEdge = new PhysicalObject[24];
    static PhysicalObject[] PhysicEngine_CushionsEdgeVertical = new PhysicalObject[0];
    static PhysicalObject[] PhysicEngine_CushionsEdgeHorizontal = new PhysicalObject[0];
    static PhysicalObject[] PhysicEngine_CushionsVertex = new PhysicalObject[12];
			
    static int PhysicEngine_CushionCollisionsToCheck;
    
    /**
     * 69632 is 4.25 units in 14-bit fixed point.
     */
    static final int _BALL_RADIUS = 69632;
    
    static final int _STOP_ACCELERATION = 196608;
    static final int _SPIN_STOP_ACCELERATION = 1884160;
    
    static final int _MIN_X_TABLE = 311296;
    static final int _MAX_X_TABLE = 2113536;
    static final int _MIN_Y_TABLE = 262144;
    static final int _MAX_Y_TABLE = 3964928;
    
    static final int _BREAK_DISPERSION_FACTOR = 15360;
    /**
     * 8192 is 0.5 in 14-bit fixed point.
     */
    static final int _BALL_REFLECT_FACTOR = 8192;
    
    static final int DEFAULT_POWER = 10;
    
	int m_type ;  // data type of the attached animated object
    
 	AnimatedObject m_animObject;
 	static int s_cueAlphaCumul;
 	
 	PhysicalObject _pNext;   // pointer to the next element in list

 	boolean m_inactive;
 	
 	//Time left to animate a ball in a pocket
 	int m_timeAnimBallInPocket = 3;

    //sim balls: old velocity
    int m_oldVelocity;
    
    //Physical Attributs
    int type;          // Ball, Cushion, pocket... (see the type constants)

    /**
     * These are 14-bit fixed point, where 16384 is 1 unit; y is negated for both the screen and
     * the table bounds.
     */
    int x, y;         // location reached at beginning of frame

    int speed;        // ball speed used in frame calculation
    /**
     * direction has length 16384 while speed is nonzero; every change scales it by speed and
     * divides it back out.
     */
    int[] direction;		// ball direction
    
    int Z_spin_ratio; // Z_spin rotation ratio
    int[] XY_spin;  		// spin in the table plane
    int[] deltaPosition;     // ball displacement during frame

    int jumpTimeLeft; 	// time left for the ball to finish the jump
    int jumpStep;		// time between start of jump to going down

    
    boolean bDesactivated;	// true once the ball fell in a pocket or left the table

    PhysicalObject pNext;  		// pointer to next physicalObject
    PhysicalObject pPocketCollide;		// the pocket the ball collided with
    PhysicalObject pCopy;   		// pointer on equivalent sim element
    
    //Cushion coordinates
    int[] point0, point1;
    float pocketAngle;
    
  //helper boolean
    boolean bNeedUpdate;      // for Physic sim helper
	int[] normal; 
	
    static int m_iFindFirstCollisionBallsToUpdate;
    static int m_iFindFirstCollisionListCurrentSize;
    static int m_iFindFirstCollisionNbOfUpdatesBeforeCompleteUpdate;
    /**
     * Sorted by ascending time, with at most PhysicEngine_COLLISION_LIST_SIZE entries; both arrays
     * must have that size.
     */
    static int[] m_pFindFirstCollisionResultTime = new int[7];
    static PhysicalObject[][] m_pFindFirstCollisionResultPhysicalObject = new PhysicalObject[7][2];


// solves the stop deceleration equation to find the power to give to the ball
static int FindInitialPower(int speed,int decel)
{
    // tmp is speed² + 2 × _STOP_ACCELERATION × decel (32768 is 2.0), the discriminant of a·t²/2 +
    // speed·t - decel = 0.
    int tmp = (int) (((long)speed*(long)speed)>>14) + (int) ((long)(int) ((long)_STOP_ACCELERATION*(long)decel>>14)*32768L>>14);
    tmp = GameCanvasEx.fixed_sqrt(tmp);

	int tmp1 = (int) (((long)(-speed + tmp) << 28) / _STOP_ACCELERATION >> 14);
	int tmp2 = (int) (((long)(-speed - tmp) << 28) / _STOP_ACCELERATION >> 14);
	
    // Returns 0 when both roots are negative; otherwise the non-negative root gives speed + a × t.
    if(tmp1 < 0 && tmp2 < 0)
        return 0;

    // Take the solution that's not inverted (if possible !)
    else if(tmp1 < 0 )
        tmp1 = tmp2;
    
    tmp = speed + (int)((long)(tmp1 >> 8)*_STOP_ACCELERATION>>14);
    
    return tmp;
}

static void PhysicEngine_update(int totalTimePass)
{
    PhysicEngine_updateBalls(PhysicEngine_pRootBalls, totalTimePass);
}

////////////////////////////////////////////////////////////////////////////
//
//    Physics engine - update - parses all balls and cushions and 
//    pockets in lists and calculates and executes collisions.
//
////////////////////////////////////////////////////////////////////////////

static void PhysicEngine_updateBalls(PhysicalObject pNextBall, int totalTimePass) 
{
    int iTimeRemaining = totalTimePass;
 
    PhysicEngine_ResetCollisionList();
	
	while (iTimeRemaining > 0) 
	{
		PhysicEngine_findFirstCollision(pNextBall, iTimeRemaining, true, true, true);
		int tfr = m_pFindFirstCollisionResultTime[0];
		PhysicEngine_pCollidingBall = m_pFindFirstCollisionResultPhysicalObject[0][0];
		PhysicEngine_pCollidingObject = m_pFindFirstCollisionResultPhysicalObject[0][1];
		// The search's return value is not used here; entry 0 of the sorted list holds the
		// earliest event over all balls.
		boolean bHadCollision = m_iFindFirstCollisionListCurrentSize >0 && tfr <= iTimeRemaining;

		PhysicalObject pBall = pNextBall;
		while (pBall != null) 
		{
			if (bHadCollision)
			{
				// Deltas are recomputed for the shorter span tfr, because the ones left by the
				// search cover the whole remaining time. Every ball advances, so all positions
				// describe the same instant when the collision is resolved.
				pBall.computeMove(tfr);
				pBall.doMove(tfr);
			}
			else 
			{
				// The search already ran computeMove(iTimeRemaining) on every ball that is not
				// jumping; a jumping ball still has bNeedUpdate set. Sprites are refreshed only
				// on this final sub-step.
				if (pBall.bNeedUpdate)
					pBall.computeMove(iTimeRemaining);
				pBall.doMove(iTimeRemaining);
				pBall.update();
			}
			// This marks deltaPosition as stale so the next search recomputes it for the new
			// remaining time.
			pBall.bNeedUpdate = true;
			pBall = pBall.pNext;
		}
		if (!bHadCollision)
		{
			return;
		}
						
		GameCanvasEx.Game_NotifyCollision(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);
        switch(PhysicEngine_pCollidingObject.type)
        {
            case BALL:doCollisionBall(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
            case POCKET: doCollisionPocket(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
            case CUSHION_EDGE: doCollisionCushion(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
            case CUSHION_VERTEX: doCollisionCushionVertex(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
            case CUSHION_EDGE_VERTICAL: doCollisionCushion(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
            case CUSHION_EDGE_HORIZONTAL: doCollisionCushion(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
        }
        // The countdown is armed only after the list overflowed and dropped candidates. Once that
        // many collisions have been applied, the list may lack the true next event, so it is
        // rebuilt by a full search over every ball.
        if (m_iFindFirstCollisionNbOfUpdatesBeforeCompleteUpdate != -1 && --m_iFindFirstCollisionNbOfUpdatesBeforeCompleteUpdate==0)
        {
        	PhysicEngine_ResetCollisionList();
        	iTimeRemaining -= tfr;
        }
		else
		{
	        // only the balls involved in the collision need to be checked again
	        m_iFindFirstCollisionBallsToUpdate = (1 << m_pFindFirstCollisionResultPhysicalObject[0][0].m_type);
	        if (m_pFindFirstCollisionResultPhysicalObject[0][1].type == 1)
	            m_iFindFirstCollisionBallsToUpdate |= (1 << m_pFindFirstCollisionResultPhysicalObject[0][1].m_type);
	        // remove the collisions involving these balls from the list
	        PhysicalObject Ball1 = m_pFindFirstCollisionResultPhysicalObject[0][0];
	        PhysicalObject Ball2 = m_pFindFirstCollisionResultPhysicalObject[0][1];
	        int i = 0;
	        int h = m_iFindFirstCollisionListCurrentSize;
	        for (int j = 0; j < h;)
	        {
	        	i++;
	            // Entry 0 is the collision just applied, and the first increment skips it. Entries
	            // whose second object is Ball1 are dropped, and so are entries naming Ball2 on
	            // either side when Ball2 is a ball, because those balls' motion just changed. Each
	            // drop shrinks the list by one.
	            while (i < h && (m_pFindFirstCollisionResultPhysicalObject[i][1] == Ball1 || (Ball2.type == 1 && (m_pFindFirstCollisionResultPhysicalObject[i][0] == Ball2 || m_pFindFirstCollisionResultPhysicalObject[i][1] == Ball2))))
	            {
	            	i++;
	            	m_iFindFirstCollisionListCurrentSize--;
	            }
	            if (i != h)
	            {
	            	// Survivors move down to slot j, and their time is made relative to the new
	            	// start of the step: an entry at 40 after a tfr of 25 becomes 15.
	            	m_pFindFirstCollisionResultTime[j] = m_pFindFirstCollisionResultTime[i] - tfr;
	            	m_pFindFirstCollisionResultPhysicalObject[j][0] = m_pFindFirstCollisionResultPhysicalObject[i][0];
	            	m_pFindFirstCollisionResultPhysicalObject[j][1] = m_pFindFirstCollisionResultPhysicalObject[i][1];
	            	j++;
	            }
	            else
	            {
	            	// The freed tail is reset to MAX_VALUE so the ordered insert never keeps a
	            	// stale time ahead of a real one.
	            	while (j < h)
	            	{
	            		m_pFindFirstCollisionResultTime[j] = Integer.MAX_VALUE;
	            		j++;
	            	}
	            	break;
	            }
	        }
	        // This decrement accounts for entry 0 itself.
	        m_iFindFirstCollisionListCurrentSize--;
	        iTimeRemaining -= tfr;
		}
	}
}



static void PhysicEngine_ResetCollisionList()
{
	// -1 sets every bit, so the next search covers all balls, and the countdown is disarmed.
	m_iFindFirstCollisionBallsToUpdate = -1;
	m_iFindFirstCollisionListCurrentSize = 0;
    m_iFindFirstCollisionNbOfUpdatesBeforeCompleteUpdate = -1;
}


/**
 * Builds a 24-bit mask of reachable cushion edges (bits 0-11) and vertices (bits 12-23) from the
 * sign of the direction on each axis and the ball's box against vertices 0-5.
 * PhysicEngine_CushionsVertex must be filled before this runs.
 */
static void BuildTableCushionCollisionFlag(PhysicalObject pBall)
{
    // reset the flag word
    PhysicEngine_CushionCollisionsToCheck = 0xffffff;

    int bmax = pBall.x+_BALL_RADIUS;
    int bmin = pBall.x-_BALL_RADIUS;
    int amax = pBall.y+_BALL_RADIUS;
    int amin = pBall.y-_BALL_RADIUS;

    // Check X axis
    if(pBall.direction[0] < 0)
        PhysicEngine_CushionCollisionsToCheck &= (bmax < PhysicEngine_CushionsVertex[1].x ? 0xf81e78 : 0xfffe7f);
    else
        PhysicEngine_CushionCollisionsToCheck &= (bmin > PhysicEngine_CushionsVertex[0].x ? 0x07e3c7 : 0xfff3ff);

    // Check Y axis
    if(pBall.direction[1] < 0)
    {
        if(amax < PhysicEngine_CushionsVertex[4].y)
            PhysicEngine_CushionCollisionsToCheck &= 0x1e070c;
        else if(amax < PhysicEngine_CushionsVertex[3].y)
            PhysicEngine_CushionCollisionsToCheck &= 0x3f071e;
        else if(amax < PhysicEngine_CushionsVertex[2].y)
            PhysicEngine_CushionCollisionsToCheck &= 0x7f8f9e;
        else
            PhysicEngine_CushionCollisionsToCheck &= 0xffffbf;
    }
    else
    {
        if(amin > PhysicEngine_CushionsVertex[3].y)
            PhysicEngine_CushionCollisionsToCheck &= 0x8078e1;
        else if(amin > PhysicEngine_CushionsVertex[4].y)
            PhysicEngine_CushionCollisionsToCheck &= 0xc0f8f3;
        else if(amin > PhysicEngine_CushionsVertex[5].y)
            PhysicEngine_CushionCollisionsToCheck &= 0xe1fdf3;
        else
            PhysicEngine_CushionCollisionsToCheck &= 0xfffdff;
    }
}


////////////////////////////////////////////////////////////////////////////
//
//   find First Collision - parses all balls and finds
//    the quickest collision between two balls or a ball and a pocket
//    or a cushion. returns the time until collision, or Integer.MAX_VALUE
//    if none is found.
//
////////////////////////////////////////////////////////////////////////////


static final int PhysicEngine_COLLISION_LIST_SIZE = 7;

static void PhysicEngine_findFirstCollisionAddResult(int time,PhysicalObject a,PhysicalObject b )
{
	// Add a result, keep it ordered
	int writeIndex = m_iFindFirstCollisionListCurrentSize-1;
	// When the list is full, a new time is kept only if it beats the last entry. The shift then
	// starts one slot lower, overwriting the last entry, so the list never exceeds
	// PhysicEngine_COLLISION_LIST_SIZE.
	if( m_iFindFirstCollisionListCurrentSize == PhysicEngine_COLLISION_LIST_SIZE)
	{
		if (m_iFindFirstCollisionNbOfUpdatesBeforeCompleteUpdate==-1)
		{
			// The first overflow arms the countdown that forces a full rebuild in
			// PhysicEngine_updateBalls.
			m_iFindFirstCollisionNbOfUpdatesBeforeCompleteUpdate = PhysicEngine_COLLISION_LIST_SIZE;
		}
		
		if (time >= m_pFindFirstCollisionResultTime[writeIndex])
		{
			return;
		}
		writeIndex--;
	}
	// Later entries slide up one slot until the new time's place is found; equal times keep the
	// older entry first.
	while (writeIndex >= 0 && time < m_pFindFirstCollisionResultTime[writeIndex]) 
	{
		m_pFindFirstCollisionResultTime[writeIndex+1] = m_pFindFirstCollisionResultTime[writeIndex];
		m_pFindFirstCollisionResultPhysicalObject[writeIndex+1][0] = m_pFindFirstCollisionResultPhysicalObject[writeIndex][0];
		m_pFindFirstCollisionResultPhysicalObject[writeIndex+1][1] = m_pFindFirstCollisionResultPhysicalObject[writeIndex][1];
		writeIndex--;
	}
	writeIndex++;
	m_pFindFirstCollisionResultTime[writeIndex] = time;
	m_pFindFirstCollisionResultPhysicalObject[writeIndex][0] = a;
	m_pFindFirstCollisionResultPhysicalObject[writeIndex][1] = b;
	if ( m_iFindFirstCollisionListCurrentSize < PhysicEngine_COLLISION_LIST_SIZE)
	{
		m_iFindFirstCollisionListCurrentSize++;
	}
}

static int PhysicEngine_findFirstCollision(PhysicalObject pBallLauncher, int maxTime, boolean checkBalls, boolean isTestToBall, boolean useReplay)
{

    PhysicalObject pBall0;
    int time = Integer.MAX_VALUE; 

    int bmax; // maximum x extent of Ball0 ball shape
    int bmin; // minimum x extent of Ball0 ball shape
    int amax; // maximum y extent of Ball0 ball shape
    int amin; // minimum y extent of Ball0 ball shape
    int tmp;
		
	int iCheckBit = 1;
    for(pBall0 = pBallLauncher; pBall0 != null; pBall0 = pBall0.pNext)
	{
		// The first ball gets bit 1, the next bit 2, and so on. g_iBallsMovingInFrame is only ever
		// ORed here.
		iCheckBit <<= 1;
        // This runs before the replay filter, so balls skipped below still get deltas spanning
        // maxTime, which the callers rely on when they move them without computeMove. A jumping
        // ball keeps bNeedUpdate, since computeMove also advances its jump.
        if(checkBalls && pBall0.bNeedUpdate && pBall0.jumpTimeLeft == 0)
        {
            pBall0.computeMove(maxTime);
            pBall0.bNeedUpdate = false;
        }
        if (useReplay)
        {
            // In replay mode each ball contributes only its own earliest candidate: the previous
            // ball's result is flushed into the list and time is reset. Without replay, time is
            // the earliest over all balls so far.
            if (time != Integer.MAX_VALUE)
	        {
	        	PhysicEngine_findFirstCollisionAddResult(time, PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);
	        	time = Integer.MAX_VALUE;
	        }
        }
        // With BallsToUpdate at -1 every ball passes; otherwise only the balls touched by the last
        // collision are searched again.
        if (!useReplay || ((m_iFindFirstCollisionBallsToUpdate & (1 << pBall0.m_type)) != 0))
        {
        	
        // A pocketed ball counts as moving until its pocket animation sets m_inactive, but it
        // never collides.
        if(pBall0.bDesactivated)
        {
            if (!pBall0.m_inactive)
            {
            	g_iBallsMovingInFrame |= iCheckBit;
            }
            continue;
        }
        if(pBall0.jumpTimeLeft > 0)
        {
        	g_iBallsMovingInFrame |= iCheckBit;
            continue;
        }

        boolean bHitTouched = (pBall0.speed != 0 || (pBall0.XY_spin[0] != 0 || pBall0.XY_spin[1] != 0));
        if(bHitTouched)
        {
        	g_iBallsMovingInFrame |= iCheckBit;
        }

        // This is the swept box of the move over maxTime; the overlap tests below grow it by the
        // radius. With a zero delta the box is just the centre.
        bmax = pBall0.deltaPosition[0] > 0 ? (pBall0.x + pBall0.deltaPosition[0]) :  pBall0.x; // maximum x extent of target ball
        bmin = pBall0.deltaPosition[0] > 0 ? pBall0.x : (pBall0.x + pBall0.deltaPosition[0]); // minimum x extent of target ball
        amax = pBall0.deltaPosition[1] > 0 ? (pBall0.y + pBall0.deltaPosition[1]) : pBall0.y; // maximum y extent of target ball
        amin = pBall0.deltaPosition[1] > 0 ?  pBall0.y : (pBall0.y + pBall0.deltaPosition[1]); // minimum y extent of target ball


        {  // begin ball Ball0 vs balls
        	PhysicalObject pBall1;
        	// After a replay, a rescanned ball is tested against every ball, including earlier
        	// ones, since its old pair results were dropped.
        	if (useReplay && m_iFindFirstCollisionBallsToUpdate!=-1)
        	{
	        	pBall1 = pBallLauncher;
        	}
        	else
        	{
	        	pBall1 = pBall0.pNext;
        	}
	        for(; pBall1 != null; pBall1 = pBall1.pNext)
	        {
	        	// pairs of two balls to update are only checked once
	        	if (useReplay && m_iFindFirstCollisionBallsToUpdate!=-1 && (pBall0.m_type <= pBall1.m_type) &&  ((m_iFindFirstCollisionBallsToUpdate & (1 << pBall1.m_type)) != 0))
	        	{
	        		continue;
	        	}
	            if(pBall1.bNeedUpdate && checkBalls && pBall1.jumpTimeLeft == 0)
	            {
	                pBall1.computeMove(maxTime);
	                pBall1.bNeedUpdate = false;
	            }

	            if(pBall1.bDesactivated || pBall1 == pBall0)
	                continue;

	            if(pBall1.jumpTimeLeft > 0) // Ball in Jump
	            {
	                continue;
	            }

	            boolean bHitTouched2 = (pBall1.speed != 0 || (pBall1.XY_spin[0] != 0 || pBall1.XY_spin[1] != 0));

	            if(!bHitTouched && !bHitTouched2) // If both balls are immobile don't check anything
	                continue;

	            if(GameCanvasEx.m_bUseOptimizedCollisions)
	            {
	                // cheap collision detection
	            	 if(!(Math.abs(pBall0.y - pBall1.y) <= 425984 &&
	            			 Math.abs(pBall0.x - pBall1.x) <= 425984)) continue;

	            }
	            int bmax2 = pBall1.deltaPosition[0] > 0 ? (pBall1.x + pBall1.deltaPosition[0]) : pBall1.x; // maximum x extent of Ball1
	            int bmin2 = pBall1.deltaPosition[0] > 0 ? pBall1.x  :(pBall1.x + pBall1.deltaPosition[0]);// minimum x extent of Ball1
	            int amax2 = pBall1.deltaPosition[1] > 0 ? (pBall1.y + pBall1.deltaPosition[1]) : pBall1.y;// maximum y extent of Ball1
	            int amin2 = pBall1.deltaPosition[1] > 0 ? pBall1.y : (pBall1.y + pBall1.deltaPosition[1]);// minimum y extent of Ball1

	            if( bmax + _BALL_RADIUS >= bmin2 - _BALL_RADIUS
	               && bmax2 + _BALL_RADIUS >= bmin - _BALL_RADIUS
	               && amax + _BALL_RADIUS >= amin2 - _BALL_RADIUS
	               && amax2 + _BALL_RADIUS >= amin - _BALL_RADIUS)
	            {
	                tmp = PhysicEngine_getBallCollision(maxTime, pBall0, pBall1);
	                if(tmp < Integer.MAX_VALUE)
	                {
	                    if(tmp < time)
	                    {
	                        time = tmp;
	                        PhysicEngine_pCollidingBall = pBall0;
	                        PhysicEngine_pCollidingObject = pBall1;
	                    }
	                    // Without replay, a time of zero cannot be beaten, so the search stops at
	                    // once.
	                    if(!useReplay && time == 0)
	                    	return time;
	                }
	            }
	        }
        }

	     // With no ball collision pending, pockets and cushions are tested regardless of the
	     // caller's flag. The flag then stays set for the remaining balls.
	     if (time == Integer.MAX_VALUE)
	     {
	    	isTestToBall = true;
	     }
        // A ball at rest cannot reach a pocket or cushion by itself.
        if(!bHitTouched || !isTestToBall)
            continue;

        // balls inside the table safe zone can't reach a pocket or a cushion
        if(GameCanvasEx.m_bUseTableSafeZone && -pBall0.y > 688128 && -pBall0.y < 3538944 && pBall0.x > 737280 && pBall0.x < 1687552)
        {
            continue;
        }
        {  // begin ball Ball0 vs pockets

            PhysicalObject pPocket;

            for(pPocket = PhysicEngine_pRootPockets; pPocket != null; pPocket = pPocket.pNext)
            {
            	if(GameCanvasEx.m_bUseOptimizedCollisions)
            	{
            		if(!(Math.abs(pBall0.y - pPocket.y) <= 425984 &&
            				Math.abs(pBall0.x - pPocket.x) <= 425984))
            			continue;
            	}
                // The pocket box reaches 114688, which is 7 units, either side of the pocket
                // centre.
                if( bmax + _BALL_RADIUS >= pPocket.x - 114688 &&
                    pPocket.x + 114688 >= bmin - _BALL_RADIUS &&
                    amax + _BALL_RADIUS >= pPocket.y - 114688 &&
                    pPocket.y + 114688 >= amin - _BALL_RADIUS)
                {
                    tmp = PhysicEngine_getPocketCollision(maxTime, pBall0, pPocket);
                    if(tmp < Integer.MAX_VALUE)
                    {
                        if(tmp < time)
                        {
                            time             = tmp;
                            PhysicEngine_pCollidingBall   = pBall0;
                            PhysicEngine_pCollidingObject = pPocket;
                        }
                        if(!useReplay && time == 0)
                            return time;
                    }
                }
            } // for each Pocket
        }  // END Ball0 vs pockets

        
        
/////////////////////////////////////////////////
// seperate axis test for cushion collisions
/////////////////////////////////////////////////

        {  // begin ball Ball0 vs Cushion
            BuildTableCushionCollisionFlag(pBall0);

            int iFlagBit = -1;
            // Edges 0-17 map to flag bits 0-5, three edges per bit, and edges 18-23 map to bits
            // 6-11. Bits 12-23 belong to the vertices, so the sizes 24 and 12 must match the
            // arrays and BuildTableCushionCollisionFlag.
            for(int i = 0; i  < 24; i++)
            {
                // the first 18 edges share one flag bit per group of 3, the next ones have their own bit
                if(iFlagBit >= 6 || (i%3) == 0)
                    ++iFlagBit;

                if((PhysicEngine_CushionCollisionsToCheck & (1<<iFlagBit)) == 0)
                { // check if the ball Ball0 can collide with line X,Y
                   continue;
                }

                PhysicalObject cushionEdge = PhysicEngine_CushionsEdge[i];
                // An edge is skipped only when both its ends are more than 26 units from the ball
                // on y and also on x.
                if(GameCanvasEx.m_bUseOptimizedCollisions)
                if(!(Math.abs(pBall0.y - cushionEdge.point0[1]) <= 425984 &&
                		Math.abs(pBall0.y - cushionEdge.point1[1]) <= 425984) && !(Math.abs(pBall0.x - cushionEdge.point0[0] ) <= 425984 &&
                        		Math.abs(pBall0.x - cushionEdge.point1[0]) <= 425984))
                 continue;
                
                int cushionMaxX =  cushionEdge.point0[0] > cushionEdge.point1[0] ? (cushionEdge.point0[0]) : cushionEdge.point1[0]; // maximum x extent of Cushion
                int cushionMinX =  cushionEdge.point0[0] > cushionEdge.point1[0] ? (cushionEdge.point1[0]) :  cushionEdge.point0[0]; // minimum x extent of Cushion
                int cushionMaxY =  cushionEdge.point0[1] > cushionEdge.point1[1] ? (cushionEdge.point0[1]) : cushionEdge.point1[1]; // maximum y extent of Cushion
                int cushionMinY =  cushionEdge.point0[1] > cushionEdge.point1[1]  ? (cushionEdge.point1[1])  :  cushionEdge.point0[1]; // minimum y extent of Cushion

                if(bmax + _BALL_RADIUS >= cushionMinX &&
                   cushionMaxX >= bmin - _BALL_RADIUS &&
                   amax + _BALL_RADIUS >= cushionMinY &&
                   cushionMaxY >= amin - _BALL_RADIUS)
                { // check if Cushion can collide with the ball
                    tmp = PhysicEngine_getCushionEdgeCollision(maxTime, pBall0, cushionEdge);
                    if(tmp < Integer.MAX_VALUE)
                    {
                        if(tmp < time)
                        {
                            time                    = tmp;
                            PhysicEngine_pCollidingBall     = pBall0;
                            PhysicEngine_pCollidingObject   = cushionEdge;
                        }
                        if(!useReplay && time == 0)
                            return time;
                    }
                } // end if cushion can hit ball
            } // for each Cushion
        }  // end ball Ball0 vs Cushion


        {  // begin ball Ball0 vs CushionVertex
            int iCushionIndex; // flag bit of the vertex
            // Vertex i uses flag bit 12 + i.
            iCushionIndex = 12;
            for(int i = 0; i < 12; i++ , iCushionIndex++)
            {
                if((PhysicEngine_CushionCollisionsToCheck & (1<<iCushionIndex)) == 0)
                { // check if the ball Ball0 can collide with Vertex X,Y
                    continue;
                }

                PhysicalObject cushionVertex = PhysicEngine_CushionsVertex[i];
                
                if(GameCanvasEx.m_bUseOptimizedCollisions)
                	if(!(Math.abs(pBall0.y - cushionVertex.y) <= 425984 &&
                			Math.abs(pBall0.x - cushionVertex.x) <= 425984))
                		continue;
                
                if(bmax + _BALL_RADIUS >= cushionVertex.x &&
                   cushionVertex.x >= bmin - _BALL_RADIUS &&
                   amax + _BALL_RADIUS >= cushionVertex.y &&
                   cushionVertex.y >= amin - _BALL_RADIUS) 
                { // check if Cushion can collide with the ball
                    tmp = PhysicEngine_getCushionVertexCollision(maxTime, pBall0, cushionVertex);
                    if(tmp < Integer.MAX_VALUE)
                    {
                        if(tmp < time)
                        {
                            time                    = tmp;
                            PhysicEngine_pCollidingBall     = pBall0;
                            PhysicEngine_pCollidingObject   = cushionVertex;
                        }
                        if(!useReplay && time == 0)
                            return time;
                    }
                } // end if cushion can hit ball
            } // for each Cushion
        }  // end ball Ball0 vs CushionVertex

        }
    } // for each ball
    
    // The last ball's candidate is flushed here, since the loop flushes a ball only at the start
    // of the next iteration.
    if (useReplay && time != Integer.MAX_VALUE)
    {
    	PhysicEngine_findFirstCollisionAddResult(time, PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);
    }
    // In replay mode this is only the last ball's candidate, not the overall minimum.
    return time;
}

////////////////////////////////////////////////////////////////////////////
//
//    get Ball-Ball collision time - computes collision time between two balls.
//    returns collision time or max fixed point value if none
//
////////////////////////////////////////////////////////////////////////////
static int PhysicEngine_getBallCollision(int time, PhysicalObject pBall0, PhysicalObject pBall1)
{
    // Returns MAX_VALUE when there is no contact. Otherwise the result is time scaled by the
    // fraction of this step's relative move travelled before contact.
    int Distance_fxd, collisionTime_fxd = Integer.MAX_VALUE;
    int[] toCenter1_fxd = new int[2];

    toCenter1_fxd[0] =pBall1.x-pBall0.x;
    toCenter1_fxd[1] =pBall1.y-pBall0.y;
    
    Distance_fxd = GameCanvasEx.Vector2D_squareLengthOf(toCenter1_fxd);

    if(0 == time)
    {
        // balls overlapping (squared diameter)
        if(Distance_fxd < 1183744) 
            collisionTime_fxd = 0;
    }
    else
    {
    	// relative move of Ball0
    	int[] v0_fxd = new int[2];
    	v0_fxd[0] = pBall0.deltaPosition[0];
    	v0_fxd[1] = pBall0.deltaPosition[1];
        GameCanvasEx.Vector2D_sub(v0_fxd, pBall1.deltaPosition);
        int speedSquare = GameCanvasEx.Vector2D_squareLengthOf(v0_fxd);

        // Only balls closing in on each other can collide; separating or parallel motion returns
        // MAX_VALUE.
        if((GameCanvasEx.Vector2D_dot(v0_fxd, toCenter1_fxd)) > 0)
        {
            int[] tmp = new int [2];
            tmp[0] = v0_fxd[0];
            tmp[1] = v0_fxd[1];
            int speed = GameCanvasEx.fixed_sqrt(speedSquare);
            GameCanvasEx.Vector2D_div(tmp, speed);

            int dot = GameCanvasEx.Vector2D_dot(tmp, toCenter1_fxd);

            if(dot > 0)
            {
                // Subtracting the squared projection leaves the squared closest distance between
                // the centres along the move.
                Distance_fxd -= (int) ((long)dot*(long)dot>>14);
                if(Distance_fxd <= 1183744)
                {
                    // d is the distance along the relative move at which the centres are exactly
                    // one diameter apart.
                    int d = dot - GameCanvasEx.fixed_sqrt(1183744 - Distance_fxd);
                    if(d <= speed)
                    {
                        // For example, d equal to half of speed with a time of 1024 gives 512.
                        collisionTime_fxd = time * (int) (((long)d<<28)/speed>>14) >> 14;
                        // Balls that already overlap, giving a negative d, are reported at time 1.
                        if(collisionTime_fxd < 0)
                            collisionTime_fxd = 1;
                    }
                }
            }
        }
    }
    return collisionTime_fxd;
}



////////////////////////////////////////////////////////////////////////////
//
//    do Collision Ball - computes new speed and direction vectors of two balls after
//    they had a collision.
//    IMPORTANT: This method HAS to be called after the positions (x,y) of the two ball involved
//    physically reflect the collision (each ball is "touching" the other)
//
////////////////////////////////////////////////////////////////////////////

static void doCollisionBall (PhysicalObject pBall0, PhysicalObject pBall1)
{
    int[] discreteVector = new int[2];
    int[] centerVector = new int[2];
    int t;

    // direction holds a unit vector between updates. Scaling it by speed gives a velocity, and the
    // divisions at the end restore unit length.
    GameCanvasEx.Vector2D_mul(pBall0.direction, pBall0.speed);
    GameCanvasEx.Vector2D_mul(pBall1.direction, pBall1.speed);

    centerVector[0] = pBall1.x - pBall0.x;
    centerVector[1] = pBall1.y - pBall0.y;
    
    GameCanvasEx.Vector2D_normalize(centerVector);

    // get scalar product (projection of ball velocity to center line)
    t =   GameCanvasEx.Vector2D_dot(centerVector, pBall0.direction)
        - GameCanvasEx.Vector2D_dot(centerVector, pBall1.direction);

    discreteVector[0] = centerVector[0];
    discreteVector[1] = centerVector[1];
    // This is an equal-mass exchange: the relative velocity along the centre line passes from ball
    // 0 to ball 1, and the tangential parts stay.
    GameCanvasEx.Vector2D_mul(discreteVector, t);
    GameCanvasEx.Vector2D_sub(pBall0.direction, discreteVector);
    GameCanvasEx.Vector2D_add(pBall1.direction, discreteVector);

    // While the flag is set, both velocities are scaled by 15360 / 16384 = 0.9375.
    if (GameCanvasEx.m_bIsBreakDone)
    {
	    GameCanvasEx.Vector2D_mul(pBall0.direction, _BREAK_DISPERSION_FACTOR);
	    GameCanvasEx.Vector2D_mul(pBall1.direction, _BREAK_DISPERSION_FACTOR);
    }

    pBall0.speed = GameCanvasEx.Vector2D_lengthOf(pBall0.direction);
    // A ball brought to rest keeps a zero vector in direction.
    if(0 != pBall0.speed) GameCanvasEx.Vector2D_div(pBall0.direction, pBall0.speed);

    pBall1.speed = GameCanvasEx.Vector2D_lengthOf(pBall1.direction);
    if(0 != pBall1.speed) GameCanvasEx.Vector2D_div(pBall1.direction, pBall1.speed);
}

static void doCollisionPocket (PhysicalObject pBall0, PhysicalObject pBall1)
{

    // The velocity points at the pocket centre with 5734 / 16384, about 0.35, of the gap, so the
    // ball keeps sliding toward it.
    pBall0.direction[0] = (int) (((long)(pBall1.x - pBall0.x) * (long)5734)>>14);
    pBall0.direction[1] = (int) (((long)(pBall1.y - pBall0.y) * (long)5734)>>14);
    pBall0.speed   = GameCanvasEx.Vector2D_lengthOf(pBall0.direction);
    if(0 != pBall0.speed) GameCanvasEx.Vector2D_div(pBall0.direction, pBall0.speed);
    pBall0.XY_spin[0]   = pBall0.XY_spin[1] = 0;
    pBall0.pPocketCollide = pBall1;
    // From here on the search ignores the ball and update() runs doAnimBallInPocket.
    pBall0.bDesactivated = true;
    
}


/////////////////////////////////////////////////////////////////////////
//
//    get Ball-Cushion collision time
//    returns collision time or max fixed point value if none
//
////////////////////////////////////////////////////////////////////////////

static int PhysicEngine_getCushionEdgeCollision(int time, PhysicalObject pBall, PhysicalObject pCushion)
{
    return PhysicEngine_getCollisionTime_circle_lineSegment(time, pBall, pCushion.point0, pCushion.point1, pCushion.normal);
}

static int PhysicEngine_getCollisionTime_circle_lineSegment(int time, PhysicalObject ball, int[] point0_fxd, 
		int[] point1, int[] normal)
{
    // Finds when the ball edge reaches the cushion line, using normal as the approach axis.
    // Returns MAX_VALUE when the ball is not approaching, cannot reach the line in this move, or
    // would touch it outside the segment.
    int collisionTime_fxd = Integer.MAX_VALUE;

    // ball centre on the line of an axis aligned cushion
    if(point0_fxd[0] ==  point1[0] && Math.abs((point0_fxd[0]>>14)-(ball.x>>14)) < 2)
    	return 1;
    if(point0_fxd[1] ==  point1[1] && Math.abs((point0_fxd[1]>>14)-(ball.y>>14)) < 2)
    	return 1;

    int[] direction_fxd = new int[2];
    direction_fxd[0] = normal[0];
    direction_fxd[1] = normal[1];

    int[] move_fxd = new int[2];
    move_fxd[0] = ball.deltaPosition[0];
    move_fxd[1] = ball.deltaPosition[1];

    // move of the ball toward the cushion
    int approach_fxd = GameCanvasEx.Vector2D_dot(direction_fxd, move_fxd);
    // This is positive only when the move has a component along normal; moving away or parallel
    // never collides.
    if(approach_fxd > 0)
    {
        int[] v0_fxd = new int[2];
        v0_fxd[0] = point0_fxd[0] - ball.x;
        v0_fxd[1] = point0_fxd[1] - ball.y;
        // stretch the point out to test against for size of ball
        int Distance_fxd = GameCanvasEx.Vector2D_dot(direction_fxd, v0_fxd) - _BALL_RADIUS;
        
        if(approach_fxd >= Distance_fxd)
        {
            // ratio is the fraction of the move used before contact, in 14-bit fixed point: a
            // distance of 8192 over an approach of 16384 gives 8192, half the step.
            int ratio_fxd = (int) (((long)Distance_fxd<<28)/approach_fxd>>14);
            // A negative distance means the ball already reaches past the radius offset, and no
            // collision is reported.
            if(ratio_fxd >= 0)
            {
                // contact point of the ball with the cushion line
                GameCanvasEx.Vector2D_mul(move_fxd, ratio_fxd);
                int[] hit_fxd = new int[2];
                hit_fxd[0] = ball.x + move_fxd[0];
                hit_fxd[1] = ball.y + move_fxd[1];
                GameCanvasEx.Vector2D_mul(direction_fxd, _BALL_RADIUS);
                // The centre at contact plus one radius along normal gives the touching point on
                // the line.
                GameCanvasEx.Vector2D_add(hit_fxd, direction_fxd);

                // is the collision point in the cushion segment ?
                boolean insideSegment =
                             ((point0_fxd[0] <  point1[0]) ? (point0_fxd[0] < hit_fxd[0] &&  hit_fxd[0] < point1[0]) : (point1[0] < hit_fxd[0]  && hit_fxd[0] <   point0_fxd[0]))
                          || ((point0_fxd[1] <  point1[1]) ? (point0_fxd[1] < hit_fxd[1] &&  hit_fxd[1] < point1[1]) : (point1[1] < hit_fxd[1]  && hit_fxd[1] <   point0_fxd[1]));

                if(insideSegment)
                {
                    collisionTime_fxd = time * ratio_fxd >> 14;
                    if(collisionTime_fxd < 0) {
                    	collisionTime_fxd = 1;
                    }
                }
            }
        }
    }
    return collisionTime_fxd;
}

////////////////////////////////////////////////////////////////////////////
//
//    do Collision Cushion - computes new speed and direction vectors of ball after
//    it had a collision
//    IMPORTANT: This method HAS to be called after the positions (x,y) of the
//    ball involved (physically) colliding into the cushion,  have been updated.
//
////////////////////////////////////////////////////////////////////////////


static void doCollisionCushion (PhysicalObject pBall, PhysicalObject pCushion)
{
    // A resting ball has no direction to reflect, and the division by speed below would fail.
    if(pBall.speed == 0)
        return;

    int[] tmp = new int[2];
    int[] n0_fxd = new int[2];

    GameCanvasEx.Vector2D_mul(pBall.direction, pBall.speed);

    int[] v0_fxd = pBall.direction;
    tmp[0]       = pCushion.direction[0];
    tmp[1]       = pCushion.direction[1];
    n0_fxd[0]    = pCushion.normal[0];
    n0_fxd[1]    = pCushion.normal[1];

    int d = GameCanvasEx.Vector2D_dot(v0_fxd, n0_fxd);

    // speed factor after the bounce, depends on the angle of attack
    int dAngle = 16384 - (int) ((int) (((long)d<<28)/pBall.speed>>14)*(long) _BALL_REFLECT_FACTOR>>14);

    // reflect the velocity on the cushion normal
    GameCanvasEx.Vector2D_mul(n0_fxd, -(d<<1));
    // The result is v minus twice its normal part.
    GameCanvasEx.Vector2D_add(v0_fxd, n0_fxd);
	
    // Add Z spin component
    {
        // Orthogonal Vector to the V ball
        tmp[0] = v0_fxd[0];
        tmp[1] = v0_fxd[1];
        GameCanvasEx.Vector2D_normal(tmp);

        // Added Z component, the ratio can be negative or positive depending on the direction of the spin
        GameCanvasEx.Vector2D_mul(tmp, pBall.Z_spin_ratio);
        GameCanvasEx.Vector2D_add(v0_fxd, tmp);

        // Z spin is used up by the first cushion hit.
        pBall.Z_spin_ratio =0; // After Collision, Z spin = 0
    }

    // The speed loss is applied after the spin, so it scales both parts.
    GameCanvasEx.Vector2D_mul(v0_fxd, dAngle);
    pBall.speed = GameCanvasEx.Vector2D_lengthOf(v0_fxd);
    if(0 != pBall.speed) GameCanvasEx.Vector2D_div(v0_fxd, pBall.speed);
}

////////////////////////////////////////////////////////////////////////////
//
//    get Ball-Cushion Vertex collision time
//    returns collision time or max fixed point value if none
//
////////////////////////////////////////////////////////////////////////////

static int PhysicEngine_getCushionVertexCollision(int time, PhysicalObject pBall, PhysicalObject pCushion)
{
    int[] a = new int[2];
    // Fresh arrays are used because PhysicEngine_getCollisionTime writes into its second point.
    int[] b = new int[2];
	
    a[0] = pBall.x; a[1] = pBall.y;
    b[0] = pCushion.x; b[1] = pCushion.y;

    // 295936 is the squared ball radius
    return PhysicEngine_getCollisionTime(a, b, pBall.deltaPosition, time, _BALL_RADIUS, 295936);
}

////////////////////////////////////////////////////////////////////////////
//
//    do Collision Cushion Vertex - computes new speed and direction vector of ball after
//    it had a collision
//    IMPORTANT: This method HAS to be called after the positions (x,y) of the
//    ball involved (physically) colliding into the cushion vertex,  have been updated.
//
////////////////////////////////////////////////////////////////////////////

static void doCollisionCushionVertex (PhysicalObject pBall, PhysicalObject pCushion)
{
    if(pBall.speed == 0)
        return;

    int[] normal_fxd = new int[2]; // distance vector between ball and vertex

    normal_fxd[0] = pCushion.x - pBall.x;
    normal_fxd[1] = pCushion.y - pBall.y;

    // The normal points from the ball to the vertex, so reflecting on it mirrors the velocity part
    // heading into the vertex.
    GameCanvasEx.Vector2D_normalize(normal_fxd);

    GameCanvasEx.Vector2D_mul(pBall.direction, pBall.speed);

    // get scalar product (projection of ball direction to center line)
    int scalarProd = GameCanvasEx.Vector2D_dot(normal_fxd, pBall.direction);

    GameCanvasEx.Vector2D_mul(normal_fxd, -(scalarProd<<1));
    GameCanvasEx.Vector2D_add(pBall.direction, normal_fxd);

    // This uses the same damping as cushion edges, 1 - 0.5 × (projection / speed), with the
    // projection taken before reflection.
    scalarProd = (int) (((long)scalarProd<<28)/pBall.speed>>14);
    scalarProd = 16384 - (int) ((long)scalarProd*(long)_BALL_REFLECT_FACTOR>>14);

    GameCanvasEx.Vector2D_mul(pBall.direction, scalarProd);
    pBall.speed = GameCanvasEx.Vector2D_lengthOf(pBall.direction);
    if(0 != pBall.speed) GameCanvasEx.Vector2D_div(pBall.direction, pBall.speed);
}

////////////////////////////////////////////////////////////////////////////
//
//    check for ball collision with any other ball or pocket.
//    Used for cue ball placement.
//
////////////////////////////////////////////////////////////////////////////

static boolean PhysicEngine_isColliding(PhysicalObject pBall)
{
    PhysicalObject pBall0 = PhysicEngine_pRootBalls;
    PhysicalObject pPocket;

    for(; pBall0 != null; pBall0 = pBall0.pNext)
    {
        if( pBall0 == pBall || pBall0.bDesactivated)
            continue;

        // Time 0 turns both tests into overlap checks with no motion.
        if(0 == PhysicEngine_getBallCollision(0, pBall, pBall0))
            return true;
    }

    for(pPocket = PhysicEngine_pRootPockets;  pPocket != null; pPocket = pPocket.pNext)
    {
        if( pPocket == pBall)
            continue;
        if(0 == PhysicEngine_getPocketCollision(0, pBall, pPocket))
            return true;
    }

    return false;
}

// copies the state of every ball into its simulation copy
static void PhysicEngine_resetSimulation()
{
    for(PhysicalObject pBall = PhysicEngine_pRootBalls; pBall != null; pBall = pBall.pNext)
    {
        // setTo copies the motion state into the copy's existing arrays and leaves its pNext, so
        // the sim list keeps its own links.
        pBall.pCopy.setTo(pBall);
    }
}

////////////////////////////////////////////////////////////////////////////
//
//    get Ball-Pocket collision time.
//    returns collision time or max fixed point value if none
//
////////////////////////////////////////////////////////////////////////////


static int PhysicEngine_getPocketCollision(int time, PhysicalObject pBall, PhysicalObject pPocket)
{
    int collisionTime_fxd = Integer.MAX_VALUE;
    int tmpTime_fxd;

    int[] v_fxd = new int[2]; // distance vector between ball and pocket

    v_fxd[0] = pPocket.x - pBall.x;
    v_fxd[1] = pPocket.y - pBall.y;
    int distance = GameCanvasEx.Vector2D_squareLengthOf(v_fxd);

    // Time 0 means an overlap test only. 409600 is 5² × 16384, so centres closer than 5 units
    // count.
    if(0 == time)
    {
		//if the ball overlap the pocket return overlap state
        if(distance < 409600)
            collisionTime_fxd = 0;
    }
    else
    {
        int[] direction_fxd = pBall.deltaPosition;

        // check if the ball can't ever reach the pocket
        tmpTime_fxd = GameCanvasEx.Vector2D_squareLengthOf(direction_fxd);
        // This is an early out for a pocket that is out of reach within this move.
        if(distance - 409600 <= tmpTime_fxd)
        {
        	int[] m_fxd = new int[2];
        	m_fxd[0] = direction_fxd[0];
        	m_fxd[1] = direction_fxd[1];

            tmpTime_fxd = GameCanvasEx.fixed_sqrt(tmpTime_fxd);
            GameCanvasEx.Vector2D_div(m_fxd, tmpTime_fxd);
            int dot = GameCanvasEx.Vector2D_dot(m_fxd, v_fxd);

            if(dot > 0) 
            {
                distance -= (int) ((long)dot*(long)dot>>14);
                if(distance <= 409600)
                {
                    // This is the travel until the centres are 5 units apart.
                    distance = dot - GameCanvasEx.fixed_sqrt(409600 - distance);
                    if(distance <= tmpTime_fxd)
                    {
                        collisionTime_fxd = time * (int) (((long)distance<<28)/tmpTime_fxd>>14) >> 14;
                        if(collisionTime_fxd < 0) 
                        {
                            collisionTime_fxd = 1;
                        }
                    }
                 }
            }
        }
    }
    return collisionTime_fxd;
}

////////////////////////////////////////////////////////////////////////////
//
//    get collision time between a moving point and a fixed one.
//    radiusSum is the squared distance at which they collide.
//    Note: point1 is modified.
//
////////////////////////////////////////////////////////////////////////////

static int PhysicEngine_getCollisionTime(int[] point0, int[] point1, 
		int[] speed, int time, int radius0, int radiusSum)
{
    int timestamp;

    int[] tmp = point1;

    // tmp aliases point1, so the caller's array now holds point1 - point0.
    GameCanvasEx.Vector2D_sub(tmp,point0);
   
    int L2 = GameCanvasEx.Vector2D_squareLengthOf(speed);
    int l2 = GameCanvasEx.Vector2D_squareLengthOf(tmp);
 
    // The gap cannot be closed within this move when the squared distance minus radiusSum exceeds
    // the squared move length.
    if(l2 - radiusSum > L2) return Integer.MAX_VALUE;

    int[] direction = new int[2];

    direction[0] = speed[0];
    direction[1] = speed[1];

    L2 = GameCanvasEx.fixed_sqrt(L2);
    GameCanvasEx.Vector2D_div(direction, L2);

    // check if points won't collide while actual direction
    int d = GameCanvasEx.Vector2D_dot(direction, tmp);

    // The target lies behind the direction of travel.
    if(d < 0) return Integer.MAX_VALUE;
    // intersection available
    l2 -= (int) ((long)d*(long)d>>14);
    if(l2 > radiusSum) return Integer.MAX_VALUE;
    d -= GameCanvasEx.fixed_sqrt(radiusSum-l2);
    // check if ok before actual speed
    if(d > L2) 
    {
    	return Integer.MAX_VALUE;
    }
	
    timestamp = time * (int) (((long)d<<28) / L2 >> 14) >> 14;

    if(timestamp < 0)
    {
       timestamp = 1;
    }
    return timestamp;
}

////////////////////////////////////////////////////////////////////////////
//
//    moves the balls until the first collision found in the given time
//    and applies it. returns the time left after this collision.
//
////////////////////////////////////////////////////////////////////////////

static int PhysicEngine_updateBallsToFirstCollision(PhysicalObject pBall,int timePass,boolean checkBalls) {
	int firstCollisionWithBall_time = Integer.MAX_VALUE;

	int timeNeeded = PhysicEngine_findFirstCollision(pBall, timePass, true, checkBalls, false);

	// timeLeft is negative when nothing happens within timePass, including a result of MAX_VALUE.
	// timeLeft + timeNeeded then gives timePass back: 100 - MAX_VALUE + MAX_VALUE = 100.
	int timeLeft = timePass-timeNeeded;

	  // no collision occuring in this time step
	  if (timeLeft < 0) {
	    while (pBall != null) {
	    	// The deltas from the search already span timePass, except for a jumping ball.
	    	if (pBall.bNeedUpdate)
	    		pBall.computeMove(timeLeft+timeNeeded);
	    	pBall.doMove(timeLeft+timeNeeded);
	    	pBall.bNeedUpdate = true;
			pBall = pBall.pNext;
		}
	  }
	  else {
	  // parse all balls
	  	while (pBall != null) {
	  		// Deltas are recomputed for the shorter span before moving.
	  		pBall.computeMove(timeNeeded);   // compute move & speed
	  		pBall.doMove(timeNeeded);        // apply move & new speed
	  		pBall.bNeedUpdate = true;
	  		pBall = pBall.pNext;
	  	}
	        GameCanvasEx.Game_NotifyCollision(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);

	        switch(PhysicEngine_pCollidingObject.type) {
	            case BALL:doCollisionBall(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
	            case POCKET: doCollisionPocket(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
	            case CUSHION_EDGE: doCollisionCushion(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
	     	    case CUSHION_VERTEX: doCollisionCushionVertex(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
	            case CUSHION_EDGE_VERTICAL: doCollisionCushion(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
	            case CUSHION_EDGE_HORIZONTAL: doCollisionCushion(PhysicEngine_pCollidingBall, PhysicEngine_pCollidingObject);break;
	        }
	   }

	return timeLeft;
}
}
