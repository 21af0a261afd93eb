package talravo.smsPack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zennoza.core.AdunionIns;
import com.zennoza.unions.JoyBannerAdPosition;

public class JniTestHelper {
    public static int SIM_ID;
    public static Context context = null;
    public static Intent it = null;
    public static Intent itSay = null;
    public static int GameSmS=107;
    public static final int China_GARSARIO=107;
    public static AdunionIns garsario;
    static Activity instance;
    public static native void exitGame();
    public static native void exitApp();
    public static native void GetBuy(int code);
    public static native void GeFailure(int code);

    /**
     * Must run before setSMS, because ShowLTang uses garsario and context, which stay null until
     * this call sets them.
     */
    public static void init(Activity _acty,Context contexts)
    {
        instance=_acty;
        context=contexts;
        garsario=AdunionIns.GetInstance(instance);
    }
    /**
     * Stores Index in SIM_ID before dispatch, even when Index matches no action.
     */
    public static void setSMS(int Index)
    {
        SIM_ID=Index;//设置的SDK标签值
        // GameSmS starts equal to China_GARSARIO, so every call reaches ShowLTang unless GameSmS is
        // reassigned first.
        switch (GameSmS)
        {
            case China_GARSARIO:
                ShowLTang(Index);
                break;
            default:
                break;
        }
    }
    static Intent intent;
    static Intent intent1;
    /**
     * Maps action codes 201 to 209 to ad or store calls on garsario. Any other code does nothing.
     */
    public static void ShowLTang(int _id)
    {
        switch (_id)
        {
            case 201:
                //显示banner广告
                garsario.ShowBannerAd(JoyBannerAdPosition.POS_RIGHT_TOP);
                break;
            case 202:
                //显示banner广告
                garsario.ShowBannerAd(JoyBannerAdPosition.POS_MID_RIGHT);
                break;

            case 203:
                //在游戏开始界面显示全屏广告
                garsario.ShowAds("gamestart");//全屏广告
                break;
            case 204:
                //关闭banner广告
                garsario.CloseBannerAd();//关闭广告
                break;
            case 205:
                //显示游戏暂停界面全屏广告
                garsario.ShowAds("gamepause");//全屏广告
                break;
            case 206:
                //显示游戏退出界面全屏广告
                garsario.ShowAds("gameexit");//全屏广告
                break;
            case 207:
                //摧毁广告接口
                garsario.DestroyAd();//摧毁的接口
                break;
            case 208:
                //更多游戏
                it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://list.games.example/android?language=en&tag=mobappbox"));
                context.startActivity(it);
                break;
            case 209:
                //更多游戏
                itSay = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.bridelin.SpeedSniperDeath.Wgame2"));
                context.startActivity(itSay);
            // Code 209 runs on into default, which does nothing more.
            default:
                break;

        }
    }
}
