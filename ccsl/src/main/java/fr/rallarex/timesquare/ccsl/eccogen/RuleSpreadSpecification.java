package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.ArrayList;
import java.util.Hashtable;

public class RuleSpreadSpecification implements ISimpleSpecification {

	Hashtable<String, Integer> nameToInt;
	int[]sources;
	int []dCompo;
	
	Hashtable<Integer,Integer> sourcesToRules;
	
	ArrayList<ArrayList<Integer>> clockSourceDefined;
	
	ArrayList<ArrayList<DataSimpleInstruction>> defs;
	ArrayList<DataSimpleInstruction> noSourcesDefs;
	ArrayList<ArrayList<DataSimpleInstruction>> relationOrder0;
	ArrayList<ArrayList<DataSimpleInstruction>> relationOrder1;
	ArrayList<ArrayList<DataSimpleInstruction>> unsafeDefs;
	
	/**
	 * Sources get dense rule indices in clock order, so every per-source list below is indexed by
	 * rule, not by clock. Example: sources = {-1, 4, -1, 0} gives clock 1 -> rule 0 and clock 3 ->
	 * rule 1, with two lists in each collection.
	 */
	RuleSpreadSpecification (Hashtable<String, Integer> nameToInt, int[]sources, int[] dCompo){
		
		sourcesToRules= new Hashtable<>();
		defs= new ArrayList<>();
		noSourcesDefs= new ArrayList<>();
		relationOrder0= new ArrayList<>();
		relationOrder1= new ArrayList<>();
		unsafeDefs= new ArrayList<>();
		
		this.nameToInt=nameToInt;
		this.sources=sources;
		this.dCompo= dCompo;
		int j=0;
		// Only a non-negative entry marks a clock as carrying its own source; the entry's value
		// itself is not used here.
		for(int i=0; i< sources.length; i++) {
			if(sources[i]>=0) {
				defs.add(new ArrayList<>());
				relationOrder0.add(new ArrayList<>());
				relationOrder1.add(new ArrayList<>());
				unsafeDefs.add(new ArrayList<>());
				sourcesToRules.put(i, j);
				j++;
			}
		}
		
		// Indexed by clock number from nameToInt, so sources must have at least as many entries as
		// there are names. Each clock starts with its own rule, if any, and gains more as
		// definitions are processed.
		clockSourceDefined = new ArrayList<> (this.nameToInt.size());
		for(int i= 0; i< this.nameToInt.size(); i++) {
			ArrayList<Integer> aux = new ArrayList<>();
			//First, add the existing sources for that clock
			if (sources[i] >= 0) {
				aux.add(sourcesToRules.get(i));
			}
			clockSourceDefined.add(aux);
		}
	}
	
	//FOR DEBUGGING
	public void print_debug() {
		System.out.printf("%s\n", clockSourceDefined);
	}
	
	
	/**
	 * Returns the live list, indexed by rule; later calls keep appending to it.
	 */
	public ArrayList<ArrayList<DataSimpleInstruction>> getDefs() {
		return defs;
	}
	
	public ArrayList<DataSimpleInstruction> getNoSourcesDefs(){
		return noSourcesDefs;
	}
	
	public ArrayList<ArrayList<DataSimpleInstruction>> getRel0(){
		return relationOrder0;
	}
	
	public ArrayList<ArrayList<DataSimpleInstruction>> getRel1(){
		return relationOrder1;
	}
	
	public ArrayList<ArrayList<DataSimpleInstruction>> getUnsafeDefs(){
		return unsafeDefs;
	}
	
	
	/**
	 * Nothing to do here: the set of clocks is fixed by nameToInt at construction.
	 */
	@Override
	public void addClock(String name) {

		
	}

	/**
	 * A relation goes to relationOrder0 of every source both clocks share, and to relationOrder1
	 * of every other source either clock already has. Only sources attached before this call
	 * count, so a clock defined later is not reached. The same instruction object is put in every
	 * list.
	 */
	@Override
	public void causality(String left, String right) {
		DataSimpleInstruction aux= new DataSimpleInstruction();
		aux.type=DataSimpleInstruction.TypeInstruction.CAUS2;
		aux.argString0= left;
		aux.argString1= right;
		//aux is passed by reference, do not modify it.

		
		ArrayList<Integer> sources= getSources(left, right);
		for(int i=0; i< sources.size(); i++) {
				relationOrder0.get(sources.get(i)).add(aux);
			}
		
		int c0= nameToInt.get(left);
		int c1= nameToInt.get(right);
		
		for(int i=0; i<clockSourceDefined.get(c0).size(); i++) {
			int source= clockSourceDefined.get(c0).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		for(int i=0; i<clockSourceDefined.get(c1).size(); i++) {
			int source= clockSourceDefined.get(c1).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}
	}

	@Override
	public void causality(String left, String right, int min, int max) {

		DataSimpleInstruction aux= new DataSimpleInstruction();
		aux.type=DataSimpleInstruction.TypeInstruction.CAUS4;
		aux.argString0= left;
		aux.argString1= right;
		aux.argInt0= min;
		aux.argInt1= max;
		//aux is passed by reference, do not modify it.

		
		ArrayList<Integer> sources= getSources(left, right);
		
		for(int i=0; i< sources.size(); i++) {
				relationOrder0.get(sources.get(i)).add(aux);
			}
		
		int c0= nameToInt.get(left);
		int c1= nameToInt.get(right);
		
		for(int i=0; i<clockSourceDefined.get(c0).size(); i++) {
			int source= clockSourceDefined.get(c0).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		for(int i=0; i<clockSourceDefined.get(c1).size(); i++) {
			int source= clockSourceDefined.get(c1).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}
	}

	@Override
	public void delayFor(String clock, String reference, int delay,
			int upto, String countingClock) {
		
		DataSimpleInstruction aux=new DataSimpleInstruction();
		aux.type= DataSimpleInstruction.TypeInstruction.DELAY;
		aux.argString0=clock;
		aux.argString1=reference;
		aux.argInt0=delay;
		aux.argInt1=upto;
		aux.argString2=countingClock;
		// A delay is never split per source and gives its target no source, so relations on that
		// target see only what other definitions give it.
		noSourcesDefs.add(aux);
	}

	@Override
	public void exclusion(String left, String right) {
		DataSimpleInstruction aux= new DataSimpleInstruction();
		aux.type=DataSimpleInstruction.TypeInstruction.EXCLUSION;
		aux.argString0= left;
		aux.argString1= right;
		//aux is passed by reference, do not modify it.

		
		ArrayList<Integer> sources= getSources(left, right);

		for(int i=0; i< sources.size(); i++) {
				relationOrder0.get(sources.get(i)).add(aux);
			}
		
		int c0= nameToInt.get(left);
		int c1= nameToInt.get(right);
		
		for(int i=0; i<clockSourceDefined.get(c0).size(); i++) {
			int source= clockSourceDefined.get(c0).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		for(int i=0; i<clockSourceDefined.get(c1).size(); i++) {
			int source= clockSourceDefined.get(c1).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		
	}

	/**
	 * Sources shared by all operands become sources of the target. When there are none, including
	 * when the operands are in different components, the definition goes to noSourcesDefs instead.
	 */
	@Override
	public void inf(String target, String... operands) {

		//find the existing sources
		ArrayList<Integer> sources= getSources(operands);
			//variable target
			int c0= nameToInt.get(target);
			
			//define the dataStructure
			DataSimpleInstruction aux=new DataSimpleInstruction();
			aux.type= DataSimpleInstruction.TypeInstruction.INF;
			aux.argString0=target;
			aux.argStrings= operands;
			
			if(sources.isEmpty()) {//Case where there are only implicitly periodic clocks
				noSourcesDefs.add(aux);
			}else {//There is one defining source at leas
				for(int i=0; i< sources.size(); i++) {
					defs.get(sources.get(i)).add(aux);
					// Of the expressions, only inf and sup are also recorded here.
					unsafeDefs.get(sources.get(i)).add(aux);
					// Keeps each clock's list free of duplicates, which getSources relies on when
					// it counts.
					if(!clockSourceDefined.get(c0).contains(sources.get(i))) {//is the source already defined
						clockSourceDefined.get(c0).add(sources.get(i));//if not, we add it
					}
				}
			}
	}

	@Override
	public void intersection(String target, String... operands) {
		
		//find the existing sources
		ArrayList<Integer> sources= getSources(operands);
			//variable target
			int c0= nameToInt.get(target);
			
			//define the dataStructure
			DataSimpleInstruction aux=new DataSimpleInstruction();
			aux.type= DataSimpleInstruction.TypeInstruction.INTER;
			aux.argString0=target;
			aux.argStrings= operands;
			
			if(sources.isEmpty()) {//Case where there are only implicitly periodic clocks
				noSourcesDefs.add(aux);
			}else {//There is one defining source at leas
				for(int i=0; i< sources.size(); i++) {
					defs.get(sources.get(i)).add(aux);
					if(!clockSourceDefined.get(c0).contains(sources.get(i))) {//is the source already defined
						clockSourceDefined.get(c0).add(sources.get(i));//if not, we add it
					}
				}
			}
	}

	/**
	 * Same rule as inf, without the unsafeDefs entry.
	 */
	@Override
	public void minus(String target, String... operands) {
		//find the existing sources
		ArrayList<Integer> sources= getSources(operands);
			//variable target
			int c0= nameToInt.get(target);
			
			//define the dataStructure
			DataSimpleInstruction aux=new DataSimpleInstruction();
			aux.type= DataSimpleInstruction.TypeInstruction.MINUS;
			aux.argString0=target;
			aux.argStrings= operands;
			
			if(sources.isEmpty()) {//Case where there are only implicitly periodic clocks
				noSourcesDefs.add(aux);
			}else {//There is one defining source at leas
				for(int i=0; i< sources.size(); i++) {
					defs.get(sources.get(i)).add(aux);
					if(!clockSourceDefined.get(c0).contains(sources.get(i))) {//is the source already defined
						clockSourceDefined.get(c0).add(sources.get(i));//if not, we add it
					}
				}
			}
	}

	@Override
	public void periodic(String target, String base, int period, int offset, int upto) {
		
		//first check it is not implicitly defined
		
		int c0= nameToInt.get(target);
		int c1= nameToInt.get(base);
		
		// When target and base are in different components nothing is recorded and the target
		// gains no source.
		if(dCompo[c0]==dCompo[c1]) {
		
			// The base has to have received its sources before this call; otherwise only an error
			// is printed and the definition is dropped.
			if(clockSourceDefined.get(c1).isEmpty()) {
				System.err.print("Error in the order of definition for RuleSpread on " + base +".\n");
			}else {
				for(int i=0; i< clockSourceDefined.get(c1).size(); i++) {
					int currentSource= clockSourceDefined.get(c1).get(i);

					//We can start to add here:
					DataSimpleInstruction currentIns= new DataSimpleInstruction();

					// A separate instruction per source, unlike the relations and expressions,
					// which share one object across lists.
					currentIns.type= DataSimpleInstruction.TypeInstruction.PERIODIC ;
					currentIns.argString0= target;
					currentIns.argString1= base;
					currentIns.argInt0= period;
					currentIns.argInt1= offset;
					currentIns.argInt2= upto;

					defs.get(currentSource).add(currentIns);

					if(!clockSourceDefined.get(c0).contains(currentSource)) {//is the source already defined
						clockSourceDefined.get(c0).add(currentSource);//if not, we add it
					}


				}
			}
		}//if the def is implicit we don't do anything
	}

	@Override
	public void precedence(String left, String right) {
		DataSimpleInstruction aux= new DataSimpleInstruction();
		aux.type=DataSimpleInstruction.TypeInstruction.PREC2;
		aux.argString0= left;
		aux.argString1= right;
		//aux is passed by reference, do not modify it.
		
		ArrayList<Integer> sources= getSources(left, right);
		
		for(int i=0; i< sources.size(); i++) {
				relationOrder0.get(sources.get(i)).add(aux);
			}
		
		int c0= nameToInt.get(left);
		int c1= nameToInt.get(right);
		
		for(int i=0; i<clockSourceDefined.get(c0).size(); i++) {
			int source= clockSourceDefined.get(c0).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		for(int i=0; i<clockSourceDefined.get(c1).size(); i++) {
			int source= clockSourceDefined.get(c1).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

	}

	@Override
	public void precedence(String left, String right, int min, int max) {
		DataSimpleInstruction aux= new DataSimpleInstruction();
		aux.type=DataSimpleInstruction.TypeInstruction.PREC4;
		aux.argString0= left;
		aux.argString1= right;
		aux.argInt0= min;
		aux.argInt1= max;
		//aux is passed by reference, do not modify it.

		
		ArrayList<Integer> sources= getSources(left, right);
	
		for(int i=0; i< sources.size(); i++) {
				relationOrder0.get(sources.get(i)).add(aux);
			}
		
		int c0= nameToInt.get(left);
		int c1= nameToInt.get(right);
		
		for(int i=0; i<clockSourceDefined.get(c0).size(); i++) {
			int source= clockSourceDefined.get(c0).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		for(int i=0; i<clockSourceDefined.get(c1).size(); i++) {
			int source= clockSourceDefined.get(c1).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}
	}

	@Override
	public void subclock(String left, String right) {
		
		DataSimpleInstruction aux= new DataSimpleInstruction();
		aux.type=DataSimpleInstruction.TypeInstruction.SUBCLOCK;
		aux.argString0= left;
		aux.argString1= right;
		//aux is passed by reference, do not modify it.

		
		ArrayList<Integer> sources= getSources(left, right);

		for(int i=0; i< sources.size(); i++) {
				relationOrder0.get(sources.get(i)).add(aux);
			}
		
		int c0= nameToInt.get(left);
		int c1= nameToInt.get(right);
		
		for(int i=0; i<clockSourceDefined.get(c0).size(); i++) {
			int source= clockSourceDefined.get(c0).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		for(int i=0; i<clockSourceDefined.get(c1).size(); i++) {
			int source= clockSourceDefined.get(c1).get(i);
			if (!sources.contains(source)) {
				relationOrder1.get(source).add(aux);
			}
		}

		
	}

	@Override
	public void sup(String target, String... operands) {
		//find the existing sources
		ArrayList<Integer> sources= getSources(operands);
			//variable target
			int c0= nameToInt.get(target);
			
			//define the dataStructure
			DataSimpleInstruction aux=new DataSimpleInstruction();
			aux.type= DataSimpleInstruction.TypeInstruction.SUP;
			aux.argString0=target;
			aux.argStrings= operands;
			
			if(sources.isEmpty()) {//Case where there are only implicitly periodic clocks
				noSourcesDefs.add(aux);
			}else {//There is one defining source at leas
				for(int i=0; i< sources.size(); i++) {
					defs.get(sources.get(i)).add(aux);
					unsafeDefs.get(sources.get(i)).add(aux);
					if(!clockSourceDefined.get(c0).contains(sources.get(i))) {//is the source already defined
						clockSourceDefined.get(c0).add(sources.get(i));//if not, we add it
					}
				}
			}
	}

	@Override
	public void union(String target, String... operands) {
		//find the existing sources
		ArrayList<Integer> sources= getSources(operands);
			//variable target
			int c0= nameToInt.get(target);
			
			//define the dataStructure
			DataSimpleInstruction aux=new DataSimpleInstruction();
			aux.type= DataSimpleInstruction.TypeInstruction.UNION;
			aux.argString0=target;
			aux.argStrings= operands;
			
			if(sources.isEmpty()) {//Case where there are only implicitly periodic clocks
				noSourcesDefs.add(aux);
			}else {//There is one defining source at leas
				for(int i=0; i< sources.size(); i++) {
					defs.get(sources.get(i)).add(aux);
					if(!clockSourceDefined.get(c0).contains(sources.get(i))) {//is the source already defined
						clockSourceDefined.get(c0).add(sources.get(i));//if not, we add it
					}
				}
			}
		
		
	}
	
	
	/**
	 * Returns the sources shared by all the given clocks. The result is empty when the
	 * clocks belong to different components or have no source in common.
	 * @param args the clock names
	 * @return the indices of the common sources
	 */
	private ArrayList<Integer> getSources(String... args) {

		ArrayList<Integer> result = new ArrayList<>();
		
		int [] nums = new int [args.length];
		for(int i=0; i<args.length; i++) {
			nums[i] = nameToInt.get(args[i]);
		}
		
		// args must hold at least one name, and every name must be in nameToInt; otherwise this
		// throws.
		int aux = this.dCompo[nums[0]];//The component id
		
		for(int i=0; i<args.length; i++) {
			if(aux != this.dCompo[nums[i]]) {
				return result;
			}
		}
		
		//If I reach this point, I am sure they all have the same component
		//Now I just store the complete list of sources for each clock, then I take their insection
		ArrayList<Integer> data = new ArrayList<>(defs.size());
		// One counter per rule, all starting at zero.
		for(int i=0; i<defs.size(); i++)data.add(0);
		
		for(int i=0; i<args.length; i++) {
			for(int j=0; j<clockSourceDefined.get(nums[i]).size(); j++) {
				int source = clockSourceDefined.get(nums[i]).get(j);

				// Since each clock lists a rule at most once, a counter reaches args.length only
				// when every clock has that rule. Example: A with {0, 2} and B with {2} give
				// counters [1, 0, 2], so only rule 2 is kept.
				data.set(source, data.get(source)+1);
			}
		}
		
		//Keep the sources shared by every clock
		for(int i=0; i< data.size(); i++) {
			if(data.get(i)== args.length) {
				result.add(i);
			}
		}	
		return result;
	}
	
}
