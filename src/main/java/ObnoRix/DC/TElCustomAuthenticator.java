/*
 * Base for step-wise authenticators. startAuthentication asks the createFirstState hook for an
 * opening state, passing empty data when none is given. continueAuthentication passes a state to
 * processState, hands back the next state and token, and records the result. The base hooks
 * produce no state and always fail, so subclasses override both.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TSBBaseObject;

public class TElCustomAuthenticator
    extends TSBBaseObject
{


    /**
     * Set only by continueAuthentication; it is null until that method has run once.
     */
    protected TSBAuthResult FLastAuthResult;

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected TElDCAsyncState createFirstState(byte[] Data)
    {
        TElDCAsyncState result = null;
        result = null;
        return result;
    }

    protected TSBAuthResult processState(TElDCAsyncState State, TElDCAsyncState[] NextState, TElDCAuthToken[] AuthToken)
    {
        TSBAuthResult result = TSBAuthResult.arSuccess;
        result = TSBAuthResult.arFailure;
        // AuthToken is left as passed in.
        NextState[0] = null;
        return result;
    }

    public TElCustomAuthenticator()
    {
        super();
    }

    @Override
	public void Destroy()
    {
        super.Destroy();
    }

    public final TElDCAsyncState startAuthentication()
    {
        TElDCAsyncState result;
        result = createFirstState(SBUtils.emptyArray());
        return result;
    }

    public final TElDCAsyncState startAuthentication(byte[] Data)
    {
        TElDCAsyncState result;
        result = createFirstState(Data);
        return result;
    }

    public final TSBAuthResult continueAuthentication(TElDCAsyncState State, TElDCAsyncState[] NextState, TElDCAuthToken[] AuthToken)
    {
        TSBAuthResult result = TSBAuthResult.arSuccess;
        // The caller's current values are copied in before processState runs and written back
        // afterward, so a subclass sees what the caller supplied.
        TElDCAsyncState[] StateRef = new TElDCAsyncState[]{NextState[0]};
        TElDCAuthToken[] TokenRef = new TElDCAuthToken[]{AuthToken[0]};
        result = processState(State, StateRef, TokenRef);
        NextState[0] = StateRef[0];
        AuthToken[0] = TokenRef[0];
        FLastAuthResult = result;
        return result;
    }

    public TSBAuthResult getLastAuthResult()
    {
        TSBAuthResult result = TSBAuthResult.arSuccess;
        result = FLastAuthResult;
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
