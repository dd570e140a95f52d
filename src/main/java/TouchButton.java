/**
 * Axis-aligned rectangle with an ID. Inside and Intersect both treat edges as inclusive, so a
 * point at x+w counts as inside and rectangles that only touch intersect.
 */
class TouchButton{
	public int _x,_y,_w,_h; 
	public int ID;
	
	public TouchButton(int X,int Y,int W,int H,int id)
	{
		ID = id;
		this._x = X;
		this._y = Y;
		this._w = W;
		this._h = H;
	}
	
	public boolean Inside(int X,int Y)
	{
		return X >= this._x && X <= this._x + this._w && Y >= this._y && Y <= this._y + this._h;
	}
	
	public boolean Intersect(TouchButton Button)
	{
		if (_x + _w < Button._x) return false; 
		if (Button._x + Button._w < _x) return false; 
		if (_y + _h < Button._y) return false; 
		if (Button._y + Button._h < _y) return false; 
		return true;
	}
}
