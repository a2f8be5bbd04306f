/*
 * Groups the per-state requests the server builds from one incoming request node. The root is
 * either a single async state or a collection of states. beginProcess reads the root's name and,
 * for each supported state, creates a TElDCSingleServerRequest that the list then owns. The
 * summary getters expose the first request's parameters, signing-certificate info and
 * requested-certificates option, with fallbacks when the list is empty. clear and Destroy free the
 * owned requests.
 */
package ObnoRix.DC;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElDCAsyncStateCollection;
import ObnoRix.Base.TElDCNode;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;

public class TElDCServerRequest extends TSBBaseObject 
{
    /**
     * Set only by the two-argument constructor and read by beginProcess; it is not freed by this
     * class.
     */
    protected TElDCNode FReqRoot;
    protected ArrayList FRequests;
    /**
     * Empty placeholder returned by getParameters and getSigningCertInfo when no request has been
     * created, so callers never get null from them.
     */
    protected TElRelativeDistinguishedName FDummyParams;
    protected TElDCStandardServer FOwner;
    
    /**
     * Index is not range-checked here; it goes straight to the list.
     */
    protected final TElDCSingleServerRequest getRequest(int Index)
    {
        TElDCSingleServerRequest result = null;
        result = ((TElDCSingleServerRequest) (FRequests.getItem(Index)));
        
		return result;
    }
    
    public final int getRequestCount()
    {
		int result = 0;
        result = FRequests.getCount();
        
		return result;
    }
    
    /**
     * Only the first request's parameters are reported, even when a collection produced several.
     */
    public final TElRelativeDistinguishedName getParameters()
    {
		TElRelativeDistinguishedName result = null;
        result = null;
        if (FRequests.getCount() <= 0)
            result = FDummyParams;
        else
            result = ((TElDCSingleServerRequest) (FRequests.getItem(0))).getParameters();
        
		return result;
    }
    
    public final TElRelativeDistinguishedName getSigningCertInfo()
    {
		TElRelativeDistinguishedName result = null;
        result = null;
        if (FRequests.getCount() <= 0)
            result = FDummyParams;
        else
            result = ((TElDCSingleServerRequest) (FRequests.getItem(0))).getSigningCertInfo();
        
		return result;
    }
    
    /**
     * Falls back to rcoNone when the list is empty, matching the placeholder behaviour of the
     * other getters.
     */
    public final TSBDCRequestedCertificatesOption getRequestedCertificates()
    {
		TSBDCRequestedCertificatesOption result = TSBDCRequestedCertificatesOption.rcoNone;
        if (FRequests.getCount() <= 0)
            result = TSBDCRequestedCertificatesOption.rcoNone;
        else
            result = ((TElDCSingleServerRequest) (FRequests.getItem(0))).getRequestedCertificates();
        
		return result;
    }
    
    /**
     * Root names and the Type value are compared case-insensitively. A name other than
     * obnorixasyncstate, or a Type other than standard, raises "Unsupported state type".
     */
    protected final void beginProcessState(TElDCNode Root)
         
    {
		 
        String S = "";
        TElDCSingleServerRequest Request = null;
        if (SBUtils.compareStr(SBStrUtils.lowerCase(Root.getName()), "obnorixasyncstate") == 0)
        {
            S = Root.readString("Type", "", false);
            if (SBUtils.compareStr(SBStrUtils.lowerCase(S), SBStrUtils.lowerCase("standard")) == 0)
            {
                Request = new TElDCSingleServerRequest(FOwner);
                try
                {
                    Request.beginProcess(Root);
                    FRequests.add(Request);
                }
                catch (Throwable e)
                {
                    // A request whose beginProcess failed is freed before the exception
                    // propagates, so the list only ever holds requests that started successfully.
                    Object[] os = new Object[] { Request };
                    SBUtils.freeAndNil(os);
                    Request = (TElDCSingleServerRequest) os[0];
                    throw e;
                }
            }
            else
                throw new EElDCServerError("Unsupported state type");
        }
        else
            throw new EElDCServerError("Unsupported state type");
    	
    }
    
    /**
     * Loads every state in the collection and starts one request per state, in collection order.
     */
    protected final void beginProcessStates(TElDCNode Root)
         
    {
		 
        int I;
        TElDCSingleServerRequest Request = null;
        TElDCAsyncStateCollection StateCollIn = null;
        
        Request = null;
        if (SBUtils.compareStr(SBStrUtils.lowerCase(Root.getName()), "obnorixasyncstatecollection") == 0)
        {
            StateCollIn = new TElDCAsyncStateCollection(true);
            try
            {
                StateCollIn.loadFromNode(Root);
                for (I = 0; I <= StateCollIn.getCount() - 1; I++)
                {
                    Request = new TElDCSingleServerRequest(FOwner);
                    try
                    {
                        // If a later state fails, requests already added for earlier states stay
                        // in FRequests until clear or Destroy.
                        Request.beginProcess(StateCollIn.getStates(I), true);
                        FRequests.add(Request);
                    }
                    catch (Throwable e)
                    {
                        Object[] os = new Object[] { Request };
                        SBUtils.freeAndNil(os);
                        Request = (TElDCSingleServerRequest) os[0];
                        throw e;
                    }
                }
            }
            finally
            {
                // The temporary collection is freed on every path; the requests keep only what
                // beginProcess took from each state.
                Object[] os = new Object[] { StateCollIn };
                SBUtils.freeAndNil(os);
                StateCollIn = (TElDCAsyncStateCollection) os[0];
            }
            
        }
        else
            throw new EElDCServerError("Unsupported state type");
    	
    }
    
    /**
     * A null ReqRoot raises "Invalid request"; the owner and placeholder are set only when a root
     * is present.
     */
    public TElDCServerRequest(TElDCStandardServer Owner, TElDCNode ReqRoot)
    {
        FRequests = new ArrayList();
        if (ReqRoot != null)
        {
            FReqRoot = ReqRoot;
            FDummyParams = new TElRelativeDistinguishedName();
            FOwner = Owner;
        }
        else
            throw new EElDCServerError("Invalid request");
    	
    }
    
    @Override
    public void Destroy() 
    {
        // clear must run before the list is freed, because it frees each owned request.
        clear();
        Object[] requestsHolder = new Object[] { FRequests };
        SBUtils.freeAndNil(requestsHolder);
        FRequests = (ArrayList) requestsHolder[0];
        Object[] paramsHolder = new Object[] { FDummyParams };
        SBUtils.freeAndNil(paramsHolder);
        FDummyParams = (TElRelativeDistinguishedName) paramsHolder[0];
        super.Destroy();
    }
    
    /**
     * Dispatches on the root's name. For example, a root named ObnoRixAsyncStateCollection goes to
     * beginProcessStates, while one named obnorixasyncstate with Type "Standard" goes to
     * beginProcessState.
     */
    public final void beginProcess()
         
    {
		 
        String Tp = "";
        
        if (SBUtils.compareStr(SBStrUtils.lowerCase(FReqRoot.getName()), "obnorixasyncstatecollection") != 0)
        {
            if (SBUtils.compareStr(SBStrUtils.lowerCase(FReqRoot.getName()), "obnorixasyncstate") != 0)
                throw new EElDCServerError("Unsupported state type");
            Tp = FReqRoot.readString("Type", "", false);
            // A single state whose Type is not standard is passed over here without an error,
            // leaving the request list empty.
            if (SBUtils.compareStr(SBStrUtils.lowerCase(Tp), SBStrUtils.lowerCase("standard")) == 0)
                beginProcessState(FReqRoot);
        }
        else
            beginProcessStates(FReqRoot);
    	
    }
    
    /**
     * Frees every request and then empties the list, so the list can be refilled by another
     * beginProcess.
     */
    public final void clear()
    {
        int I;
        
        for (I = 0; I <= FRequests.getCount() - 1; I++)
            ((TElDCSingleServerRequest) (FRequests.getItem(I))).Free();
        FRequests.clear();
    }
    
    public final TElDCSingleServerRequest getRequests(int Index)
    {
		TElDCSingleServerRequest result = null;
        result = null;
        result = getRequest(Index);
        
		return result;
    }
    
    
    /**
     * Initializes no fields; FRequests stays null with this constructor.
     */
    public TElDCServerRequest() {}
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
         
    }
    
}
