/*
 * A user comment with title, text and user strings at tags 0 to 2 and a score at tag 3. writeTo
 * writes all four, and readFrom requires each one, so a missing tag fails the decode.
 */
package Protocol.MCommon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//评论
final public class Comment extends JceStruct {

	//标题
	public String title = "";

	//具体评论
	public String comment = "";

	//来自用户
	public String user = "";

	//评分
	public int score = 0;

	public Comment() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(title, 0);
		_os.write(comment, 1);
		_os.write(user, 2);
		_os.write(score, 3);
	}

	public void readFrom(JceInputStream _is) {
		title = _is.readString(0, true);
		comment = _is.readString(1, true);
		user = _is.readString(2, true);
		score = _is.read(score, 3, true);
	}

}
