/*
 * Generates a C scheduler from a clock-constraint specification. treat runs a chain of analysis
 * passes, each a specification object filled by a builder, then writes param.h and main.c into a
 * directory read from standard input. The passes number the clocks, sort the rules, group clock
 * indices with union-find, find sources and split the rules per component. Component rules become
 * a per-component struct plus inline step code, while the other relations and definitions become
 * standalone C variables. Each emitted step collects constraints into a list, calls core, then
 * updates counters and aborts on a broken constraint; the create, compute, update and close
 * helpers rebuild the same C variable name from an instruction's fields.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.simple.ISpecificationBuilder;
import fr.rallarex.timesquare.ccsl.simple.IUtility;
import fr.rallarex.timesquare.ccsl.simple.PrettyPrintUtility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Set;

/**
* This utility treats a specification and output a list of clocks that need to tick simultaneously at each step, called a scheduling (in C).
*/
public class EfficientCompileUtility implements IUtility{

	/**
	 * Takes no parameters: every key and value is ignored.
	 */
	public void setParam(String k, Object v) {
		// none by the moment
	}

	/**
	 * Runs the passes in a fixed order, because each pass reads maps or arrays produced by earlier
	 * ones, then emits the C files. Nothing is returned; results go to the files and the console.
	 * File errors are printed and generation carries on, while a non-integer step count makes
	 * nextInt throw out of this method.
	 */
	public void treat(String uri, ISpecificationBuilder b) {
	
		// The pretty printer reads the same uri and builder first; nothing it produces is read by
		// the later passes here.
		PrettyPrintUtility prettyPrint = new PrettyPrintUtility();
		prettyPrint.treat(uri, b);

		// b fills this object; its simpleRules drive every later pass and its generatedNames
		// decide the isBaseClock table in main.c.
		SimpleDefsSpecification simple = new SimpleDefsSpecification();
		b.build(simple);

		// From here on, passes are built from simpleRules through ISortedBuilder rather than from
		// b.
		ISpecificationBuilder simpleSpec = new ISortedBuilder(simple.simpleRules);
		
		// Gives each clock an integer; the generated arrays goodRes, clockNameOfInt, counterTicks,
		// timeLastTick and the support entries are all indexed by these integers.
		NumClockSpecification num = new NumClockSpecification();
		simpleSpec.build(num);

		// Both directions of the same numbering; intToName is used to write clock names in index
		// order.
		Hashtable<String,Integer> nameToInt = num.getNameToInt();
		Hashtable<Integer,String> intToName = num.getIntToName();

		// Sorting needs the clock numbering, so it runs after NumClockSpecification; its
		// overDefinition list is later emitted as standalone definitions.
		RuleSortSpecification sort = new RuleSortSpecification(nameToInt);
		simpleSpec.build(sort);

		ArrayList<DataSimpleInstruction> orderedRules = sort.getOrderedRules();
		sort.getRevOrderedRules();
		
		// The union-find, source and spreading passes all read the rules in the sorted order.
		ISpecificationBuilder instanceSorted = new ISortedBuilder(orderedRules);

		// Union-find gets both maps so it can move between clock names and indices.
		UnionFindSpecification ufs = new UnionFindSpecification(nameToInt, intToName);
		instanceSorted.build(ufs);

		// One entry per clock index; its length becomes N in param.h and bounds every per-clock
		// array and loop in main.c.
		int deterministicComponent[] = ufs.getResult();

		SourceSpecification source = new SourceSpecification(nameToInt, deterministicComponent);
		instanceSorted.build(source);

		// sources is only handed on to the spreading pass together with the component array.
		int sources[] = source.getSources();

		// Splits the rules by component: rulesDefs, rel0, unsafeDefs and rel1 are per-component
		// lists indexed the same way, and the no-sources list holds definitions emitted as
		// standalone variables.
		RuleSpreadSpecification rules = new RuleSpreadSpecification(nameToInt, sources, deterministicComponent);
		instanceSorted.build(rules);

		ArrayList<ArrayList<DataSimpleInstruction>> rulesDefs = rules.getDefs();
		ArrayList<ArrayList<DataSimpleInstruction>> rel0 = rules.getRel0();
		ArrayList<ArrayList<DataSimpleInstruction>> unsafeDefs = rules.getUnsafeDefs();
		ArrayList<DataSimpleInstruction> noSourceDefs = rules.getNoSourcesDefs();
		// Rules from overDefinition join noSourceDefs, so each gets its own C variable, compute
		// call, update call and, for DELAY, a closing call.
		noSourceDefs.addAll(sort.overDefinition);
		ArrayList<ArrayList<DataSimpleInstruction>> rel1 = rules.getRel1();

		// Loops over rel0's length and indexes rulesDefs and unsafeDefs with the same i, so those
		// lists must be at least as long as rel0. Appending rel0 here makes these relations part
		// of component i's struct, step code and update checks below.
		for(int i = 0; i < rel0.size(); i++){
			rulesDefs.get(i).addAll(rel0.get(i));

			// The list is reversed only while revBuilderComponent is created and is restored
			// straight after, so rulesDefs.get(i) keeps its original order for the support
			// positions computed below.
			ISpecificationBuilder builderComponent = new ISortedBuilder(rulesDefs.get(i));
			Collections.reverse(rulesDefs.get(i));
			ISpecificationBuilder revBuilderComponent = new ISortedBuilder(rulesDefs.get(i));
			Collections.reverse(rulesDefs.get(i));
			// For each unsafe definition, ConfluentSpecification is built from the reversed
			// component to get a path of clock names, and ClockAnalysisSpecification is then built
			// forward with that path and no instruction.
			for(int j = 0; j < unsafeDefs.get(i).size(); j++){
				
				ConfluentSpecification conf = new ConfluentSpecification(unsafeDefs.get(i).get(j));
				revBuilderComponent.build(conf);
				ArrayList<String> path = conf.getPath();

				ClockAnalysisSpecification clock = new ClockAnalysisSpecification(path, null);
				builderComponent.build(clock);

			}
			// Same two-pass analysis for each rel0 relation, but here the relation itself is
			// passed to ClockAnalysisSpecification along with the path.
			for(int j = 0; j < rel0.get(i).size(); j++){
				
				ConfluentSpecification conf = new ConfluentSpecification(rel0.get(i).get(j));
				revBuilderComponent.build(conf);
				ArrayList<String> path = conf.getPath();

				ClockAnalysisSpecification clock = new ClockAnalysisSpecification(path, rel0.get(i).get(j));
				builderComponent.build(clock);

			}

		}

		// Console input: first a line with the output base directory, then an integer step count;
		// -1 makes the generated loop endless, any other value is written as NUMSTEP.
		Scanner scanner = new Scanner(System.in);
		String sourcelc = scanner.nextLine();
		int numStep = 10;
		numStep = scanner.nextInt();

		// A directory string of length 0 or 1 selects a fixed default location, where both files
		// are deleted if present and created again; each file step has its own try, so a failure
		// in one is printed and the next still runs.
		if(sourcelc.length() <= 1){
			Path defaultMainPath = Paths.get("/home/user/Documents/Eccogen/Current/Source/C/src/main.c");
			Path defaultParamPath = Paths.get("/home/user/Documents/Eccogen/Current/Source/C/src/param.h");
			try {
            	Files.deleteIfExists(defaultMainPath);
			} catch (IOException e1) {
        		e1.printStackTrace();
			}
			try {
            	Files.deleteIfExists(defaultParamPath);
			} catch (IOException e1) {
        		e1.printStackTrace();
			}
			try {
          		Files.createFile(defaultMainPath);
			} catch (IOException e1) {
          		e1.printStackTrace();
			}
			try {
          		Files.createFile(defaultParamPath);
			} catch (IOException e1) {
          		e1.printStackTrace();
			}
		}
		else{
			// Here the files go under sourcelc plus /C/src/; Files.createFile throws if a file
			// already exists, which is printed, and the PrintWriter below opens the path anyway
			// and truncates it.
			try {
          		Files.createFile(Paths.get(sourcelc + "/C/src/main.c"));
			} catch (IOException e1) {
          		e1.printStackTrace();
			}
			try {
          		Files.createFile(Paths.get(sourcelc + "/C/src/param.h"));
			} catch (IOException e1) {
          		e1.printStackTrace();
			}
		}

		// Both writers use the same directory choice as above; if either cannot be opened, the
		// FileNotFoundException skips all generation and is printed at the end.
		PrintWriter code;
		PrintWriter param;
		try {
			if(sourcelc.length() <= 1){
				code = new PrintWriter("/home/user/Documents/Eccogen/Current/Source/C/src/main.c");
				param = new PrintWriter("/home/user/Documents/Eccogen/Current/Source/C/src/param.h");
			}
			else{
				code = new PrintWriter(sourcelc + "/C/src/main.c");
				param = new PrintWriter(sourcelc + "/C/src/param.h");
			}

			// Writes the sizes the C side reads: N is the component array length, NEQUI is 2*(N -
			// numEqui + 1), NUMSTEP is the console step count and MAXLISTC is the rule count. For
			// example N = 5 with numEqui 2 gives NEQUI = 2*(5-2+1) = 8.
			param.printf("#ifndef PARAMH\n#define PARAMH\n\n#define N %d\n#define NEQUI %d\n#define NUMSTEP %d\n\n// Base debug options, usually decided at compilation time using the makefile.\n\n//#define NORMAL\n//#define DEBUG\n//#define DEBUG_BASE\n//#define CORRECT\n\n\n// Definition of PRINT_SCHEDULE according to base debug options\n\n#ifdef DEBUG_BASE\n#ifndef PRINT_SCHEDULE\n#define PRINT_SCHEDULE\n#endif\n#endif\n\n#ifdef CORRECT\n#ifndef PRINT_SCHEDULE\n#define PRINT_SCHEDULE\n#endif\n#endif\n\n#define MAXLISTC %d\n\n#endif\n", deterministicComponent.length, 2*(deterministicComponent.length-num.numEqui()+1), numStep, num.numberRule());

			param.close();

			// main.c is laid out in C order: includes, then struct types and prototypes for
			// relations and definitions, then the CompD structs, then main, and finally the
			// function bodies, which compile after main because their prototypes come first.
			globalDefine(code);

			defineStructRel1(code);
			defineStructDef(code);

			// For each component, supportComp lists the clock indices it defines in order of
			// appearance, and supportTrad maps a clock index to its position k in that list. k
			// indexes both the C support array and the CompDefInst tick array. For rules [PERIODIC
			// defining a from b, UNION defining c], b gets 0, a gets 1 and c gets 2.
			ArrayList<ArrayList<Integer>> supportComp = new ArrayList<ArrayList<Integer>>(rulesDefs.size());
			ArrayList<Hashtable<Integer,Integer>> supportTrad = new ArrayList<Hashtable<Integer,Integer>>();
			for(int i = 0; i < rulesDefs.size(); i++){
				supportComp.add(new ArrayList<Integer>());
				supportTrad.add(new Hashtable<Integer,Integer>());
				int k = 0;
				for(int j = 0; j < rulesDefs.get(i).size(); j++){
					DataSimpleInstruction aux = rulesDefs.get(i).get(j); 
					switch(aux.type){
						// Only the defined clock argString0 is added for these kinds, so operand
						// clocks have a position only if some rule of the component defines them;
						// a clock added twice keeps both list entries while the map holds the
						// later position.
						case INTER : case UNION: case MINUS : case INF : case SUP :
							supportComp.get(i).add(nameToInt.get(aux.argString0));
							supportTrad.get(i).put(nameToInt.get(aux.argString0), k);
							k++;
							break;
						case PERIODIC :
							// The base clock argString1 of a PERIODIC gets a position only when it
							// is the component's first rule, and then it comes before the defined
							// clock.
							if(j == 0){
								supportComp.get(i).add(nameToInt.get(aux.argString1));
								supportTrad.get(i).put(nameToInt.get(aux.argString1), k);
								k++;
							}
							supportComp.get(i).add(nameToInt.get(aux.argString0));
							supportTrad.get(i).put(nameToInt.get(aux.argString0), k);
							k++;
							break;
						// These relations define no clock, so they take no position; any other
						// kind only prints a message to stderr and also takes none.
						case CAUS2 : case CAUS4 : case PREC2 :
							break;
						default :
							System.err.print("case not implemented in computeSupportCompD.\n");
					}		
				}
			}

			// Emits one struct type per non-empty component, named CompD plus the component
			// number, with the support array sized from supportComp and one state field per
			// distinct rule. seenDef drops instructions equal to one already seen, so a repeated
			// rule gets one field. Field names join the rule's clock names and numbers; PERIODIC
			// with a, 3, b, 1 gives counterPeriodica3b1, and the initialisation, step and update
			// code below must build the same names.
			for(int i = 0; i < rulesDefs.size(); i++){
				if(rulesDefs.get(i).size() > 0){
					String nameStruct = "CompD" + i;
					Set<DataSimpleInstruction> seenDef = new HashSet<DataSimpleInstruction>();
					code.print("\ntypedef struct compD" + i + "{\n\tint support[" + supportComp.get(i).size() + "];\n");
					for(int j = 0; j < rulesDefs.get(i).size(); j++){
						DataSimpleInstruction aux = rulesDefs.get(i).get(j);
						if(!(seenDef.contains(aux))){
							seenDef.add(aux);
							switch(aux.type){
								// Union, intersection and difference keep no state, so they add no
								// field.
								case INTER : case UNION: case MINUS :
									break;
								case INF :
									code.printf("\tlong int counterInf%s%s%s;\n",aux.argString0, aux.argStrings[0], aux.argStrings[1]);
									break;
								case SUP :
									code.printf("\tlong int counterSup%s%s%s;\n",aux.argString0, aux.argStrings[0], aux.argStrings[1]);
									break;
								case PERIODIC :
									code.printf("\tint counterPeriodic%s%d%s%d;\n",aux.argString0, aux.argInt0, aux.argString1, aux.argInt1);
									// The upTo field exists only when argInt2 is positive; the
									// same test guards its initialisation, its step check and its
									// update.
									if(aux.argInt2 > 0){
										code.printf("\tint upToPeriodic%s%d%s%d;\n",aux.argString0, aux.argInt0, aux.argString1, aux.argInt1);
									}
									break;
								case CAUS2 :
									code.printf("\tlong int counterCaus2%s%s;\n",aux.argString0, aux.argString1);
									break;
								case CAUS4 :
									code.printf("\tint counterCaus4%s%d%s%d;\n",aux.argString0, aux.argInt0, aux.argString1, aux.argInt1);
									break;
								case PREC2 : 
									code.printf("\tlong int counterPrec2%s%s;\n",aux.argString0, aux.argString1);
									break;
								case PREC4 : 
									code.printf("\tint counterPrec4%s%d%s%d;\n",aux.argString0, aux.argInt0, aux.argString1, aux.argInt1);
									break;
								default :
									System.err.print("case not implemented in defineStructCompD.\n");
								}
							}
					}
					code.print("} "+ nameStruct + ";\n"); 
				}
			}

			code.print("\nint main(int argc, char** argv){\n");

			// Each name row is sized to the longest clock name plus one for the C string
			// terminator; names a and clk give char clockNameOfInt[][4].
			int maxClockSize = 0;

			Collection<String> clockNames = intToName.values();
			for(String c : clockNames){
				if(c.length() > maxClockSize){
					maxClockSize = c.length();
				}
			}
			// Names are written in index order 0 to N-1, so clockNameOfInt[k] names clock k in the
			// printed schedule and the final report.
			code.printf("\tchar clockNameOfInt[][%d] = {\"%s\"",maxClockSize+1,intToName.get(0));

			for(int i = 1; i < deterministicComponent.length; i++){
				code.printf(", \"%s\"",intToName.get(i));
			}
			code.print("};\n");

			// isBaseClock[k] is 0 for clocks listed in generatedNames and 1 otherwise; the NORMAL
			// report at the end prints only entries with 1.
			if(simple.generatedNames.contains(intToName.get(0))){
				code.print("\tint isBaseClock[] = {0");
			}
			else{
				code.print("\tint isBaseClock[] = {1");
			}
			for(int i = 1; i < deterministicComponent.length; i++){
				if(simple.generatedNames.contains(intToName.get(i))){
					code.print(", 0");
				}
				else{
					code.print(", 1");
				}
			}
			code.print("};\n");

			// Per-clock totals kept by the solver code: counterTicks counts ticks and timeLastTick
			// counts steps since the clock last ticked.
			code.print("\tint counterTicks[N] = {0};\n\tint timeLastTick[N] = {0};\n");

			// The same relation can appear in several components' rel1 lists; seenRel1 keeps one C
			// variable per distinct relation, and the same set is iterated again for the compute
			// and update calls, so each runs once per step.
			Set<DataSimpleInstruction> seenRel1 = new HashSet<DataSimpleInstruction>();
			for(ArrayList<DataSimpleInstruction> relations : rel1){
				for (DataSimpleInstruction aux : relations) {
					if (!(seenRel1.contains(aux))) {
						seenRel1.add(aux);
						createRel1(code, aux, nameToInt);
					}
				}
			}

			// Standalone definitions are declared and initialised before the loop, so their state
			// carries across steps.
			for (DataSimpleInstruction data : noSourceDefs) {
				createDef(code, data, nameToInt);
			}

			// Declares one instance per non-empty component inside main, fills its support array
			// with clock indices and gives each counter its start value, skipping repeated rules
			// as the struct did.
			for(int i = 0; i < rulesDefs.size(); i++){
				if(rulesDefs.get(i).size() > 0){
					String nameStruct = "CompD" + i;
					String nameDef = "CompDefInst" + i;
					Set<DataSimpleInstruction> seenDef = new HashSet<DataSimpleInstruction>();
					// The instance is named CompDefInst plus the component number; the step and
					// update code reach its fields through this name.
					code.print("\n\t"+ nameStruct + " " + nameDef + ";\n");
					for(int j = 0; j < supportComp.get(i).size(); j++){
						code.printf("\t" + nameDef + ".support[%d] = %d;\n",j,supportComp.get(i).get(j));
					}
					for(int j = 0; j < rulesDefs.get(i).size(); j++){
						DataSimpleInstruction aux = rulesDefs.get(i).get(j);
						if(!(seenDef.contains(aux))){
							seenDef.add(aux);
							switch(aux.type){
								case INTER : case UNION: case MINUS : case EXCLUSION : case SUBCLOCK :
									break;
								case INF :
									code.printf("\t" + nameDef + ".counterInf%s%s%s = 0;\n", aux.argString0, aux.argStrings[0], aux.argStrings[1]);
									break;
								case SUP :
									code.printf("\t" + nameDef + ".counterSup%s%s%s = 0;\n", aux.argString0, aux.argStrings[0], aux.argStrings[1]);
									break;
								case PERIODIC :
									// The periodic counter starts at -argInt1, so with argInt1 = 2
									// the first two base ticks only bring it back to 0; upTo
									// starts at argInt2.
									code.printf("\t" + nameDef + ".counterPeriodic%s%d%s%d = %d;\n", aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, -aux.argInt1);
									if(aux.argInt2 > 0){
										code.printf("\t" + nameDef + ".upToPeriodic%s%d%s%d = %d;\n", aux.argString0 , aux.argInt0, aux.argString1, aux.argInt1, aux.argInt2);
									}
									break;
								case CAUS2 :
									code.printf("\t" + nameDef + ".counterCaus2%s%s = 0;\n", aux.argString0, aux.argString1);
									break;
								case CAUS4 :
									// Caus4 and Prec4 counters start at argInt0, the same start
									// value createRel1 passes as init for the standalone form.
									code.printf("\t" + nameDef + ".counterCaus4%s%d%s%d = %d;\n", aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, aux.argInt0);
									break;
								case PREC2 : 
									code.printf("\t" + nameDef + ".counterPrec2%s%s = 0;\n", aux.argString0, aux.argString1);
									break;
								case PREC4 : 
									code.printf("\t" + nameDef + ".counterPrec4%s%d%s%d = %d;\n", aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, aux.argInt0);
									break;
								default :
									System.err.print("case not implemented in defineStructCompD.\n");
								}
							}
					}
				}
			}

			// numStep -1 gives a loop with no exit condition; otherwise the bound is NUMSTEP from
			// param.h. Each step starts with a fresh constraint list named in.
			if(numStep == -1){
				code.printf("\n\tfor(int i = 0;; i++){\n\t\tListeC* in = newListC();\n");
			}
			else{
				code.printf("\n\tfor(int i = 0; i < NUMSTEP; i++){\n\t\tListeC* in = newListC();\n");
			}

			// auxRel1 is refilled and handed to addC for every constraint added during the step.
			code.print("\n\t\tContrainte auxRel1;\n");

			// Constraints are added in this order: relations, standalone definitions, then
			// component code, all before the solver call.
			for(DataSimpleInstruction data : seenRel1){
				computeRel1(code, data);
			} 

			for (DataSimpleInstruction data : noSourceDefs) {
				computeDef(code, data);
			}

			// Per-component step code walks the rules in list order with repeats skipped, so a
			// rule can read a tick position set by an earlier rule of the same component.
			for(int i = 0; i < rulesDefs.size(); i++){
				if(rulesDefs.get(i).size() > 0){
					String nameDef = "CompDefInst" + i;
					Set<DataSimpleInstruction> seenDef = new HashSet<DataSimpleInstruction>();
					// The C initializer {1} sets only position 0 and zeroes the rest; each rule
					// below sets its defined clock's position to 1 when its condition holds and
					// otherwise adds NOT for that clock.
					code.printf("\n\t\tint "+ nameDef + "tick[%d] = {1};\n",supportComp.get(i).size());
					for(int j = 0; j < rulesDefs.get(i).size(); j++){
						DataSimpleInstruction aux = rulesDefs.get(i).get(j);
						if(!(seenDef.contains(aux))){
							seenDef.add(aux);
							switch(aux.type){
								// Intersection: when both operand positions are set, the defined
								// clock ticks and is tied to the first operand by EQUI; otherwise
								// NOT.
								case INTER :
									code.printf("\t\tif("+ nameDef + "tick[%d] && "+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argStrings[0])), supportTrad.get(i).get(nameToInt.get(aux.argStrings[1])),  supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0),nameToInt.get(aux.argStrings[0]));
									code.printf("\t\telse{\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", nameToInt.get(aux.argString0));
									break;
								// Union: the first operand is tried first, then the second; the
								// defined clock is tied by EQUI to whichever is set, and NOT is
								// added when neither is.
								case UNION :
									code.printf("\t\tif("+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n\t\telse if("+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argStrings[0])), supportTrad.get(i).get(nameToInt.get(aux.argString0)),  nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), supportTrad.get(i).get(nameToInt.get(aux.argStrings[1])), supportTrad.get(i).get(nameToInt.get(aux.argString0)),  nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[1]));
									code.printf("\t\telse{\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", nameToInt.get(aux.argString0));
									break;
								// Difference: the defined clock follows the first operand only
								// when the second operand's position is not set.
								case MINUS :
									code.printf("\t\tif("+ nameDef + "tick[%d] && !"+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argStrings[0])), supportTrad.get(i).get(nameToInt.get(aux.argStrings[1])),  supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]));
									code.printf("\t\telse{\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", nameToInt.get(aux.argString0));
									break;
								// Inf: with counter >= 0 and the first operand set, the defined
								// clock follows the first operand; else with counter <= 0 and the
								// second set it follows the second; otherwise NOT. At counter 0
								// both branches are open and the first one wins.
								case INF :
									code.printf("\t\tif("+ nameDef + ".counterInf%s%s%s >= 0 && "+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n\t\telse if("+ nameDef + ".counterInf%s%s%s <= 0 && "+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n\t\telse{\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", aux.argString0, aux.argStrings[0], aux.argStrings[1], supportTrad.get(i).get(nameToInt.get(aux.argStrings[0])), supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), aux.argString0, aux.argStrings[0], aux.argStrings[1], supportTrad.get(i).get(nameToInt.get(aux.argStrings[1])), supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[1]), nameToInt.get(aux.argString0));
									break;
								// Sup: at counter 0 both operands must be set and the clock
								// follows the first; with counter > 0 it follows the second
								// operand when set, with counter < 0 the first; otherwise NOT.
								case SUP :
									code.printf("\t\tif("+ nameDef + "tick[%d] && "+ nameDef + "tick[%d] && "+ nameDef + ".counterSup%s%s%s == 0){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n\t\telse if("+ nameDef + ".counterSup%s%s%s > 0 && "+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n\t\telse if("+ nameDef + ".counterSup%s%s%s < 0 && "+ nameDef + "tick[%d]){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n\t\telse{\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argStrings[0])), supportTrad.get(i).get(nameToInt.get(aux.argStrings[1])), aux.argString0, aux.argStrings[0], aux.argStrings[1], supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), aux.argString0, aux.argStrings[0], aux.argStrings[1], supportTrad.get(i).get(nameToInt.get(aux.argStrings[1])), supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[1]), aux.argString0, aux.argStrings[0], aux.argStrings[1], supportTrad.get(i).get(nameToInt.get(aux.argStrings[0])), supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argString0));
									break;
								// When upTo is in use and has reached 0, the defined clock is
								// forced off and the periodic test is wrapped in an else, closed
								// by the brace printed below.
								case PERIODIC :
									if(aux.argInt2 > 0){
										code.printf("\t\tif("+ nameDef + ".upToPeriodic%s%d%s%d == 0){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n\t\telse{\n", aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, nameToInt.get(aux.argString0));
									}
									// The defined clock follows its base only when the base
									// position is set and the counter is 0.
									code.printf("\t\tif("+ nameDef + "tick[%d] && "+ nameDef + ".counterPeriodic%s%d%s%d == 0){\n\t\t\t" + nameDef + "tick[%d] = 1;\n\t\t\tauxRel1.type = EQUI;\n\t\t\tauxRel1.c0 = %d;\n\t\t\tauxRel1.c1 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString1)), aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, supportTrad.get(i).get(nameToInt.get(aux.argString0)), nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
									code.printf("\t\telse{\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", nameToInt.get(aux.argString0));
									if(aux.argInt2 > 0){
										code.print("\t\t}\n");
									}
									break;
								// This and the relations below add NOT on
								// supportComp.get(i).get(0), the component's first support clock,
								// only when their guard holds; for Caus2 the guard is argString1
								// set, argString0 unset and counter 0.
								case CAUS2 :
									code.printf("\t\tif("+ nameDef + "tick[%d] && !"+ nameDef + "tick[%d] && "+ nameDef + ".counterCaus2%s%s == 0){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString1)),  supportTrad.get(i).get(nameToInt.get(aux.argString0)), aux.argString0, aux.argString1, supportComp.get(i).get(0));
									break;
								// Two guards: counter 0 with argString1 set and argString0 unset,
								// and counter equal to argInt1 with argString0 set and argString1
								// unset.
								case CAUS4 :
									code.printf("\t\tif("+ nameDef + "tick[%d] && !"+ nameDef + "tick[%d] && "+ nameDef + ".counterCaus4%s%d%s%d == 0){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n;\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString1)),  supportTrad.get(i).get(nameToInt.get(aux.argString0)), aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, supportComp.get(i).get(0));
									code.printf("\t\tif("+ nameDef + "tick[%d] && !"+ nameDef + "tick[%d] && "+ nameDef + ".counterCaus4%s%d%s%d == %d){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n;\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString0)),  supportTrad.get(i).get(nameToInt.get(aux.argString1)), aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, aux.argInt1, supportComp.get(i).get(0));
									break;
								// Prec2 guard: argString1 set while the counter is 0.
								case PREC2 : 
									code.printf("\t\tif("+ nameDef + "tick[%d] && "+ nameDef + ".counterPrec2%s%s == 0){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString1)), aux.argString0, aux.argString1, supportComp.get(i).get(0));
									break; 
								// Prec4 guards: argString1 set at counter 0, or argString0 set at
								// counter argInt1.
								case PREC4 : 
									code.printf("\t\tif("+ nameDef + "tick[%d] && "+ nameDef + ".counterPrec4%s%d%s%d == 0){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n;\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString1)),  aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, supportComp.get(i).get(0));
									code.printf("\t\tif("+ nameDef + "tick[%d] && "+ nameDef + ".counterPrec4%s%d%s%d == %d){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n;\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString0)),  aux.argString0, aux.argInt0, aux.argString1, aux.argInt1, aux.argInt1, supportComp.get(i).get(0)); 
									break;
								// Exclusion guard: both clocks' positions set.
								case EXCLUSION : 
									code.printf("\t\tif("+ nameDef + "tick[%d] && "+ nameDef + "tick[%d]){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString0)),  supportTrad.get(i).get(nameToInt.get(aux.argString1)), supportComp.get(i).get(0));
									break;
								// Subclock guard: argString0 set while argString1 is not.
								case SUBCLOCK :
									code.printf("\t\tif("+ nameDef + "tick[%d] && !"+ nameDef + "tick[%d]){\n\t\t\tauxRel1.type = NOT;\n\t\t\tauxRel1.c0 = %d;\n;\t\t\taddC(in, auxRel1);\n\t\t}\n", supportTrad.get(i).get(nameToInt.get(aux.argString0)),  supportTrad.get(i).get(nameToInt.get(aux.argString1)), supportComp.get(i).get(0));
									break;
								default :
									System.err.print("case not implemented in computeCompD.\n");
								}		
							}
					}
				}
			}

			// The solver call and tick bookkeeping sit inside the loop, so goodRes exists for all
			// the update code emitted next.
			printSolver(code);

			// After the solver, relation states are updated, then standalone definitions, then
			// each component checks goodRes against its rules and moves its counters; a mismatch
			// prints a message and exits with status 1.
			for(DataSimpleInstruction data : seenRel1){
				updateRel1(code, data);
			}

			for (DataSimpleInstruction data : noSourceDefs) {
				updateDef(code, data);
			}

			// Component checks follow the same rule order and skip repeats as the step code did.
			for(int i = 0; i < rulesDefs.size(); i++){
				if(rulesDefs.get(i).size() > 0){
					String nameDef = "CompDefInst" + i;
					Set<DataSimpleInstruction> seenDef = new HashSet<DataSimpleInstruction>();
					for(int j = 0; j < rulesDefs.get(i).size(); j++){
						DataSimpleInstruction aux = rulesDefs.get(i).get(j);
						if(!(seenDef.contains(aux))){
							seenDef.add(aux);
							switch(aux.type){
								// A goodRes entry above 0 means the clock ticked; each check
								// re-tests the rule on the solver's result rather than on the tick
								// array.
								case INTER :	
									code.printf("\n\tif(goodRes[%d] > 0 != (goodRes[%d] > 0 && goodRes[%d] > 0)){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp inter. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
									break;
								case UNION:
									code.printf("\n\tif(goodRes[%d] > 0 != (goodRes[%d] > 0 || goodRes[%d] > 0)){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp union. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
									break;
								case MINUS :
									code.printf("\n\tif(goodRes[%d] > 0 != (goodRes[%d] > 0 && goodRes[%d] < 0)){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp minus. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
									break;
								// Inf update: after the check, the counter rises by 1 when the
								// first operand ticks and falls by 1 when the second does. With
								// the first ticking twice and the second once the counter is 1, so
								// next step the defined clock may follow only the first operand.
								case INF :
									String counterName = ".counterInf" + aux.argString0 + aux.argStrings[0] + aux.argStrings[1];
									code.printf("\tif(goodRes[%d] > 0 != (("+ nameDef + counterName + " >= 0 && goodRes[%d] > 0)||("+ nameDef + counterName + " <= 0 && goodRes[%d] > 0))){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp inf. Aborting.\\n\");\n\t\texit(1);\n\t}\n\n\tif(goodRes[%d] > 0){\n\t\t" + nameDef + counterName + " += 1;\n\t}\n\tif(goodRes[%d] > 0){\n\t\t" + nameDef + counterName + " -= 1;\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
									break;
								case SUP :
									counterName = ".counterSup" + aux.argString0 + aux.argStrings[0] + aux.argStrings[1];
									code.printf("\n\tif(goodRes[%d] > 0 != (("+ nameDef + counterName + " == 0 && goodRes[%d] > 0 && goodRes[%d] > 0)||("+ nameDef + counterName + " > 0 && goodRes[%d] > 0)||("+ nameDef + counterName + " < 0 && goodRes[%d] > 0))){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp sup. Aborting.\\n\");\n\t\texit(1);\n\t}\n\n\tif(goodRes[%d] > 0){\n\t\t" + nameDef + counterName + " += 1;\n\t}\n\tif(goodRes[%d] > 0){\n\t\t" + nameDef + counterName + " -= 1;\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]), nameToInt.get(aux.argStrings[1]), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
									break;
								// Periodic update: with upTo in use, a tick at upTo 0 aborts,
								// otherwise upTo drops by 1 and the rest runs in the else. The
								// counter rises on each base tick and returns to 0 on reaching
								// argInt0. With argInt0 3 and argInt1 1 it goes -1, 0, 1, 2, then
								// 3 resets to 0, so the clock may tick on base ticks 2, 5, 8 and
								// so on.
								case PERIODIC :
									counterName = ".counterPeriodic" + aux.argString0 + aux.argInt0 + aux.argString1 + aux.argInt1;
									String upToName = ".upToPeriodic" + aux.argString0 + aux.argInt0 + aux.argString1 + aux.argInt1;
									if(aux.argInt2 > 0){
										code.printf("\n\tif("+ nameDef + upToName + " == 0){\n\t\tif(goodRes[%d] > 0){\n\t\t\tfprintf(stderr, \"Broken constraint in deterministicComp periodic upTo. Aborting.\\n\");\n\t\texit(1);\n\t\t}\n\t}\n\telse{\t\t"+ nameDef + upToName + " -= 1;\n", nameToInt.get(aux.argString0)); 
									}
									code.printf("\n\tif(!((goodRes[%d] > 0) == ((goodRes[%d] > 0) && ("+ nameDef + counterName + " == 0))) &&!(goodRes[%d] < 0 && "+ nameDef + counterName + " != 0)){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp periodic. Aborting.\\n\");\n\t\texit(1);\n\t}\n\tif(goodRes[%d] > 0){\n\t\t" + nameDef + counterName + " += 1;\n\t}\n\tif(" + nameDef + counterName + " == %d){\n\t\t" + nameDef + counterName + " = 0;\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argString1), nameToInt.get(aux.argString0), nameToInt.get(aux.argString1), aux.argInt0);
									if(aux.argInt2 > 0){
										code.print("\t}\n");
									}
									break;
								// Caus2 and Prec2 counters rise on argString0 and fall on
								// argString1 and must stay non-negative; Caus4 and Prec4 below
								// must also stay at most argInt1.
								case CAUS2 :
									counterName = nameDef + ".counterCaus2" + aux.argString0 + aux.argString1;
									code.printf("\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " += 1;\n\t}\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " -= 1;\n\t}\n\tif(" + counterName +" < 0){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp caus2. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
									break;
								case CAUS4 :
									counterName = nameDef + ".counterCaus4" + aux.argString0 + aux.argInt0 + aux.argString1 + aux.argInt1;
									code.printf("\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " += 1;\n\t}\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " -= 1;\n\t}\n\tif(" + counterName + " < 0 || " + counterName + " > %d){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp caus4. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argString1), aux.argInt1);
									break;
								case PREC2 : 
									counterName = nameDef + ".counterPrec2" + aux.argString0 + aux.argString1;
									code.printf("\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " += 1;\n\t}\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " -= 1;\n\t}\n\tif(" + counterName + " < 0){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp prec2. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
									break;
								case PREC4 : 
									counterName = nameDef + ".counterPrec4" + aux.argString0 + aux.argInt0 + aux.argString1 + aux.argInt1;
									code.printf("\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " += 1;\n\t}\n\tif(goodRes[%d] > 0){\n\t\t" + counterName + " -= 1;\n\t}\n\tif(" + counterName + " < 0 || " + counterName + " > %d){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp prec4. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argString1), aux.argInt1);
									break; 
								// Exclusion aborts when both clocks tick; subclock below aborts
								// when argString0 ticks without argString1.
								case EXCLUSION : 
									code.printf("\n\tif(goodRes[%d] > 0 && goodRes[%d] > 0){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp exclusion. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
									break;
								case SUBCLOCK :
									code.printf("\n\tif(goodRes[%d] > 0 && !(goodRes[%d] > 0)){\n\t\tfprintf(stderr, \"Broken constraint in deterministicComp prec4. Aborting.\\n\");\n\t\texit(1);\n\t}\n", nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
									break;
								default :
									System.err.print("case not implemented in updateCompD.\n");
								}		
							}
					}
				}
			}

			// Closes the step loop.
			code.print("\n\t}\n");

			// Only DELAY definitions allocate memory, so closeDef frees those after the last step.
			for (DataSimpleInstruction data : noSourceDefs) {
				closeDef(code, data);
			}

			// The NORMAL report prints name, tick count and steps since last tick for each clock
			// whose isBaseClock entry is 1.
			code.print("\n#ifdef NORMAL\n\tprintf(\"Name\t\tNumber of ticks\tTimeLastTick\\n\");\n\tfor(int k = 0; k < N; k++){\n\t\tif(isBaseClock[k]){\n\t\t\tprintf(\"%s\\t\\t%d\\t\\t%d\\n\", clockNameOfInt[k], counterTicks[k], timeLastTick[k]);\n\t\t}\n\t}\n#endif\n");

			code.print("\n\treturn 0;\n} // fin main \n");

			// Function bodies are written after main; their prototypes were emitted before it.
			defineFoncRel1(code);
			defineFoncDef(code);

		code.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Emits the include block; Contrainte, ListeC, newListC, addC, core and constants such as
	 * EQUI, NOT, IMPLI and EXCLU are used by the emitted code but defined in none of it, so these
	 * headers must supply them.
	 */
	void globalDefine(PrintWriter code) {
		code.print("#include <stdio.h>\n#include <stdlib.h>\n\n#include \"unionFind.h\"\n#include \"listeContrainte.h\"\n#include \"tarjan.h\"\n#include \"propag.h\"\n#include \"param.h\"\n#include \"core.h\"\n\n");
	}

	/**
	 * Emits struct types and prototypes for the six relation kinds used by standalone relations;
	 * each has init, a compute returning one Contrainte and an update taking the solver result,
	 * with bodies written by defineFoncRel1 after main.
	 */
	void defineStructRel1(PrintWriter code) {

		code.print("\ntypedef struct caus2{\n\tlong int counter;\n\tint a;\n\tint b;\n} Caus2; //a <= b \n\nvoid initCaus2(Caus2* data, int a, int b);\n\nContrainte computeCaus2(Caus2* data);\n\nvoid updateCaus2(Caus2* data, int* res);\n");

	code.print("\ntypedef struct prec2{\n\tlong int counter;\n\tint a;\n\tint b;\n} Prec2; // a < b \n\nvoid initPrec2(Prec2* data, int a, int b);\n\nContrainte computePrec2(Prec2* data);\n\nvoid updatePrec2(Prec2* data, int* res);\n");

		// Caus4 and Prec4 add a max field bounding the counter, whose start value is given at
		// init.
		code.print("\ntypedef struct caus4{\n\tint counter;\n\tint a;\n\tint b;\n\tint max;\n} Caus4; // a <= (init, max) b\n\nvoid initCaus4(Caus4* data, int a, int b, int init, int max);\n\nContrainte computeCaus4(Caus4* data);\n\nvoid updateCaus4(Caus4* data, int* res);\n");

		code.print("\ntypedef struct prec4{\n\tint counter;\n\tint a;\n\tint b;\n\tint max;\n} Prec4; // a <= (init, max) b\n\nvoid initPrec4(Prec4* data, int a, int b, int init, int max);\n\nContrainte computePrec4(Prec4* data);\n\nvoid updatePrec4(Prec4* data, int* res);\n");

		code.print("\ntypedef struct exclu{\n\tint a;\n\tint b;\n} Exclu; // a # b\n\nvoid initExclu(Exclu* data, int a, int b);\n\nContrainte computeExclu(Exclu* data);\n\nvoid updateExclu(Exclu* data, int* res);\n");

		code.print("\ntypedef struct subcl{\n\tint a;\n\tint b;\n} Subcl; // a <- b\n\nvoid initSubcl(Subcl* data, int a, int b);\n\nContrainte computeSubcl(Subcl* data);\n\nvoid updateSubcl(Subcl* data, int* res);\n");

	}

	/**
	 * Emits struct types and prototypes for the definition kinds; Inf and Sup carry a counter, and
	 * Sampl also gets a close function for its buffer.
	 */
	void defineStructDef(PrintWriter code) {

		code.print("\ntypedef struct uni0n{\n\tint a;\n\tint b;\n\tint c;\n} Uni0n; // a = b + c\n\nvoid initUni0n(Uni0n* data, int a, int b, int c);\n\nContrainte computeUni0n(Uni0n* data);\n\nvoid updateUni0n(Uni0n* data, int* res);\n");

		code.print("\ntypedef struct inter{\n\tint a;\n\tint b;\n\tint c;\n} Inter; // a = b * c\n\nvoid initInter(Inter* data, int a, int b, int c);\n\nContrainte computeInter(Inter* data);\n\nvoid updateInter(Inter* data, int* res);\n");

		code.print("\ntypedef struct inf{\n\tlong int counter;\n\tint a;\n\tint b;\n\tint c;\n} Inf; // a = inf b c\n\nvoid initInf(Inf* data, int a, int b, int c);\n\nContrainte computeInf(Inf* data);\n\nvoid updateInf(Inf* data, int* res);\n");

		code.print("\ntypedef struct sup{\n\tlong int counter;\n\tint a;\n\tint b;\n\tint c;\n} Sup; // a = sup b c\n\nvoid initSup(Sup* data, int a, int b, int c);\n\nContrainte computeSup(Sup* data);\n\nvoid updateSup(Sup* data, int* res);\n");

		code.print("\ntypedef struct minus{\n\tint a;\n\tint b;\n\tint c;\n} Minus; // a = b - c\n\nvoid initMinus(Minus* data, int a, int b, int c);\n\nContrainte computeMinus(Minus* data);\n\nvoid updateMinus(Minus* data, int* res);\n");

		// Sampl keeps pile, an n-entry buffer allocated in initSampl and released by closeSampl.
		code.print("\ntypedef struct sampl{\n\tint a;\n\tint b;\n\tint c;\n\tint* pile;\n\tint registre;\n\tint n;\n} Sampl; //a = b$n on c\n\nvoid initSampl(Sampl* data, int a, int b, int c, int n);\n\nContrainte computeSampl(Sampl* data);\n\nvoid updateSampl(Sampl* data, int* res);\n\nvoid closeSampl(Sampl* data);\n");

	}

	/**
	 * Emits the relation function bodies: compute turns the counter into one constraint for the
	 * solver, and update moves the counter from res and exits on a broken bound.
	 */
	void defineFoncRel1(PrintWriter code) {
		code.print("\nvoid initCaus2(Caus2* data, int a, int b){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->counter = 0;\n}\n");
		// Caus2 compute: counter above 0 gives EQUI of a with itself, counter 0 gives IMPLI from b
		// to a.
		code.print("\nContrainte computeCaus2(Caus2* data){\n\tContrainte aux;\n\tif(data->counter > 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->a;\n\t}\n\telse if(data->counter == 0){\n\t\taux.type = IMPLI;\n\t\taux.c0 = data->b;\n\t\taux.c1 = data->a;\n\t}\n\treturn aux;\n}\n");
		code.print("\nvoid updateCaus2(Caus2* data, int* res){\n\tif(res[data->a]> 0){\n\t\tdata->counter += 1;\n\t}\n\tif(res[data->b]> 0){\n\t\tdata->counter -= 1;\n\t}\n\tif(data->counter < 0){\n\t\tfprintf(stderr, \"Broken constraint in %d <= %d. Aborting.\\n\", data->a, data-> b);\n\t\texit(1);\n\t}\n}"); 
		code.print("\nvoid initPrec2(Prec2* data, int a, int b){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->counter = 0;\n}\n");
		// Prec2 compute: at counter 0, NOT on b.
		code.print("\nContrainte computePrec2(Prec2* data){\n\tContrainte aux;\n\tif(data->counter > 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->a;\n\t}\n\telse if(data->counter == 0){\n\t\taux.type = NOT;\n\t\taux.c0 = data->b;\n\t}\n\treturn aux;\n}\n");
		code.print("\nvoid updatePrec2(Prec2* data, int* res){\n\tif(res[data->a] > 0){\n\t\tdata->counter += 1;\n\t}\n\tif(res[data->b] > 0){\n\t\tdata->counter -= 1;\n\t}\n\tif(data->counter < 0){\n\t\tfprintf(stderr, \"Broken constraint in %d < %d. Aborting.\\n\", data->a, data-> b);\n\t\texit(1);\n\t}\n}"); 
		code.print("\nvoid initCaus4(Caus4* data, int a, int b, int init, int max){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->counter = init;\n\tdata->max = max;\n}\n");
		// Caus4 compute: at or above max, IMPLI from a to b; between, EQUI of a with itself; at 0,
		// IMPLI from b to a. With max 2, a counter of 2 gives IMPLI from a to b.
		code.print("\nContrainte computeCaus4(Caus4* data){\n\tContrainte aux;\n\tif(data->counter >= data->max){\n\t\taux.type = IMPLI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->b;\n\t}\n\telse if(data->counter > 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->a;\n\t}\n\telse if(data->counter == 0){\n\t\taux.type = IMPLI;\n\t\taux.c0 = data->b;\n\t\taux.c1 = data->a;\n\t}\n\treturn aux;\n}\n");
		// Counter rises on a and falls on b, and the program aborts when it leaves 0 to max.
		code.print("\nvoid updateCaus4(Caus4* data, int* res){\n\tif(res[data->a] > 0){\n\t\tdata->counter += 1;\n\t}\n\tif(res[data->b] > 0){\n\t\tdata->counter -= 1;\n\t}\n\tif(data->counter < 0 || data->counter > data->max){\n\t\tfprintf(stderr, \"Broken constraint in %d < %d. Aborting.\\n\", data->a, data-> b);\n\t\texit(1);\n\t}\n}");
		code.print("\nvoid initPrec4(Prec4* data, int a, int b, int init, int max){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->counter = init;\n\tdata->max = max;\n}\n");
		// Prec4 compute: at or above max NOT on a; at 0 NOT on b.
		code.print("\nContrainte computePrec4(Prec4* data){\n\tContrainte aux;\n\tif(data->counter >= data->max){\n\t\taux.type = NOT;\n\t\taux.c0 = data->a;\n\t}\n\telse if(data->counter > 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->a;\n\t}\n\telse if(data->counter == 0){\n\t\taux.type = NOT;\n\t\taux.c0 = data->b;\n\t}\n\treturn aux;\n}\n");
		code.print("\nvoid updatePrec4(Prec4* data, int* res){\n\tif(res[data->a] > 0){\n\t\tdata->counter += 1;\n\t}\n\tif(res[data->b] > 0){\n\t\tdata->counter -= 1;\n\t}\n\tif(data->counter < 0 || data->counter > data->max){\n\t\tfprintf(stderr, \"Broken constraint in %d < %d. Aborting.\\n\", data->a, data-> b);\n\t\texit(1);\n\t}\n}"); 
		code.print("\nvoid initExclu(Exclu* data, int a, int b){\n\tdata->a = a;\n\tdata->b = b;\n}\n");
		// Exclusion and subclock are stateless: compute always gives the same constraint, and
		// update only checks res.
		code.print("\nContrainte computeExclu(Exclu* data){\n\tContrainte aux;\n\taux.type = EXCLU;\n\taux.c0 = data->a;\n\taux.c1 = data->b;\n\treturn aux;\n}\n");
		code.print("\nvoid updateExclu(Exclu* data, int* res){\n\tif(res[data->a] > 0 && res[data->b] > 0){\n\t\tfprintf(stderr, \"Broken constraint in %d # %d. Aborting.\\n\", data->a, data->b);\n\t\texit(1);\n\t}\n}");
		code.print("\nvoid initSubcl(Subcl* data, int a, int b){\n\tdata->a = a;\n\tdata->b = b;\n}\n");
		code.print("\nContrainte computeSubcl(Subcl* data){\n\tContrainte aux;\n\taux.type = IMPLI;\n\taux.c0 = data->a;\n\taux.c1 = data->b;\n\treturn aux;\n}\n");
		code.print("\nvoid updateSubcl(Subcl* data, int* res){\n\tif(res[data->a] > 0 && res[data->b] < 0){\n\t\tfprintf(stderr, \"Broken constraint in %d <- %d. Aborting.\\n\", data->a, data->b);\n\t\texit(1);\n\t}\n}");
	}

	/**
	 * Emits the definition function bodies; compute maps each definition and its state to one
	 * Contrainte, and update checks res before changing any state.
	 */
	void defineFoncDef(PrintWriter code) {
		code.print("\nvoid initUni0n(Uni0n* data, int a, int b, int c){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->c = c;\n}\n");
		code.print("\nContrainte computeUni0n(Uni0n* data){\n\tContrainte aux;\n\taux.type = UNION;\n\taux.c0 = data->a;\n\taux.c1 = data->b;\n\taux.c2 = data->c;\n\treturn aux;\n}\n");
		code.print("\nvoid updateUni0n(Uni0n* data, int* res){\n\tif((res[data->a] > 0) != (res[data->b] > 0 || res[data->c] > 0)){\n\t\tfprintf(stderr, \"Broken constraint in %d = %d + %d. Aborting.\\n\", data->a, data->b, data->c);\n\t\texit(1);\n\t}\n}");
		code.print("\nvoid initInter(Inter* data, int a, int b, int c){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->c = c;\n}\n");
		code.print("\nContrainte computeInter(Inter* data){\n\tContrainte aux;\n\taux.type = INTER;\n\taux.c0 = data->a;\n\taux.c1 = data->b;\n\taux.c2 = data->c;\n\treturn aux;\n}\n");
		code.print("\nvoid updateInter(Inter* data, int* res){\n\tif((res[data->a] > 0) != (res[data->b] > 0 && res[data->c] > 0)){\n\t\tfprintf(stderr, \"Broken constraint in %d = %d * %d. Aborting.\\n\", data->a, data->b, data->c);\n\t\texit(1);\n\t}\n}");
		code.print("\nvoid initInf(Inf* data, int a, int b, int c){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->c = c;\n\tdata->counter = 0;\n}\n");
		// Inf compute: counter 0 gives UNION of a, b and c, above 0 ties a to b, below 0 ties a to
		// c.
		code.print("\nContrainte computeInf(Inf* data){\n\tContrainte aux;\n\tif(data->counter == 0){\n\t\taux.type = UNION;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->b;\n\t\taux.c2 = data->c;\n\t}\n\telse if(data->counter > 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->b;\n\t}\n\telse if(data->counter < 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->c;\n\t}\n\treturn aux;\n}\n"); 
		// The check uses the constraint chosen for the current counter, and only then does the
		// counter move: +1 on b, -1 on c.
		code.print("\nvoid updateInf(Inf* data, int* res){\n\tif(((data->counter == 0) && ((res[data->a] > 0) != ((res[data->b] > 0) || (res[data->c] > 0))))||((data->counter > 0) && ((res[data->a] > 0) != (res[data->b] > 0)))||((data->counter < 0) && ((res[data->a] > 0) != (res[data->c] > 0)))){\n\t\tfprintf(stderr, \"Broken constraint in %d = inf %d %d. Aborting.\\n\", data->a, data->b, data->c);\n\t\texit(1);\n\t}\n\tif(res[data->b] > 0){\n\t\tdata->counter += 1;\n\t}\n\tif(res[data->c] > 0){\n\t\tdata->counter -= 1;\n\t}\n}\n");
		code.print("\nvoid initSup(Sup* data, int a, int b, int c){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->c = c;\n\tdata->counter = 0;\n}\n");
		// Sup compute: counter 0 gives INTER of a, b and c, above 0 ties a to c, below 0 ties a to
		// b.
		code.print("\nContrainte computeSup(Sup* data){\n\tContrainte aux;\n\tif(data->counter == 0){\n\t\taux.type = INTER;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->b;\n\t\taux.c2 = data->c;\n\t}\n\telse if(data->counter > 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->c;\n\t}\n\telse if(data->counter < 0){\n\t\taux.type = EQUI;\n\t\taux.c0 = data->a;\n\t\taux.c1 = data->b;\n\t}\n\treturn aux;\n}\n"); 
		code.print("\nvoid updateSup(Sup* data, int* res){\n\tif(((data->counter == 0) && ((res[data->a] > 0) != ((res[data->b] > 0) && (res[data->c] > 0))))||((data->counter > 0) && ((res[data->a] > 0) != (res[data->c] > 0)))||((data->counter < 0) && ((res[data->a] > 0) != (res[data->b] > 0)))){\n\t\tfprintf(stderr, \"Broken constraint in %d = sup %d %d. Aborting.\\n\", data->a, data->b, data->c);\n\t\texit(1);\n\t}\n\tif(res[data->b] > 0){\n\t\tdata->counter += 1;\n\t}\n\tif(res[data->c] > 0){\n\t\tdata->counter -= 1;\n\t}\n}\n");
		code.print("\nvoid initMinus(Minus* data, int a, int b, int c){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->c = c;\n}\n");
		code.print("\nContrainte computeMinus(Minus* data){\n\tContrainte aux;\n\taux.type = MINUS;\n\taux.c0 = data->a;\n\taux.c1 = data->b;\n\taux.c2 = data->c;\n\treturn aux;\n}\n");
		code.print("\nvoid updateMinus(Minus* data, int* res){\n\tif((res[data->a] > 0) != ((res[data->b] > 0) && (res[data->c] < 0))){\n\t\tfprintf(stderr, \"Broken constraint in %d = %d - %d. Aborting.\\n\", data->a, data->b, data->c);\n\t\texit(1);\n\t}\n}\n"); 
		// The buffer starts all zero, so a cannot tick until b has ticked and c ticks have shifted
		// that tick to the front.
		code.print("\nvoid initSampl(Sampl* data, int a, int b, int c, int n){\n\tdata->a = a;\n\tdata->b = b;\n\tdata->c = c;\n\tdata->registre = 0;\n\tdata->n = n;\n\tdata->pile = malloc(n*sizeof(int));\n\tfor(int i = 0; i < n; i++){\n\t\tdata->pile[i] = 0;\n\t}\n}\n");
		code.print("\nContrainte computeSampl(Sampl* data){\n\tContrainte aux;\n\taux.type = EQUI;\n\tif(data->pile[0] > 0){\n\t\taux.c0 = data->c;\n\t\taux.c1 = data->a;\n\t}\n\telse{\n\t\taux.type = NOT;\n\t\taux.c0 = data->a;\n\t}\n\treturn aux;\n}\n");
		// On a c tick the buffer shifts one place toward index 0 before a b tick is stored at the
		// last index. With n = 2, a b tick gives [0,1]; the next c tick keeps a off and shifts to
		// [1,0]; the c tick after that lets a follow c and shifts to [0,0].
		code.print("\nvoid updateSampl(Sampl* data, int* res){\n\tif((res[data->a] > 0) != ((res[data->c] > 0) && (data->pile[0] > 0))){\n\t\tfprintf(stderr, \"Broken constraint in %d = %d$%d on %d. Aborting.\\n\", data->a, data->b, data->n, data->c);\n\t\texit(1);\n\t}\n\tif(res[data->c] > 0){\n\t\tfor(int i = 0; i < data->n-1; i++){\n\t\t\tdata->pile[i] = data->pile[i+1];\n\t\t}\n\t\tdata->pile[data->n-1] = 0;\n\t}\n\tif(res[data->b] > 0){\n\t\tdata->pile[data->n - 1] = 1;\n\t}\n}\n"); 
		code.print("\nvoid closeSampl(Sampl* data){\n\tfree(data->pile);\n}\n");
	}

	/**
	 * Declares and initialises one standalone relation variable named from its kind, clock names
	 * and numbers, such as relCaus4xy12 for clocks x and y with 1 and 2; computeRel1 and
	 * updateRel1 must build the same name. Caus4 and Prec4 pass argInt0 as the counter start and
	 * argInt1 as max; other kinds only print a message.
	 */
	void createRel1(PrintWriter code, DataSimpleInstruction aux, Hashtable<String,Integer> nameToInt) {
		switch(aux.type){
			case CAUS2 : 
				String name = "relCaus2"+ aux.argString0 + aux.argString1;
				code.printf("\n\tCaus2 " + name + ";\n\tinitCaus2(&" + name + ", %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
				break;
			case CAUS4 :
				name = "relCaus4"+ aux.argString0 + aux.argString1 + aux.argInt0 + aux.argInt1;
				code.printf("\n\tCaus4 " + name + ";\n\tinitCaus4(&" + name + ", %d, %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argString1), aux.argInt0, aux.argInt1);
				break;
			case PREC2 : 
				name = "relPrec2"+ aux.argString0 + aux.argString1;
				code.printf("\n\tPrec2 " + name + ";\n\tinitPrec2(&" + name + ", %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
				break;
			case PREC4 :
				name = "relPrec4"+ aux.argString0 + aux.argString1 + aux.argInt0 + aux.argInt1;
				code.printf("\n\tPrec4 " + name + ";\n\tinitPrec4(&" + name + ", %d, %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argString1), aux.argInt0, aux.argInt1);
				break;
			case EXCLUSION :
				name = "relExclu"+ aux.argString0 + aux.argString1;
				code.printf("\n\tExclu " + name + ";\n\tinitExclu(&" + name + ", %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
				break;
			case SUBCLOCK :
				name = "relSubcl"+ aux.argString0 + aux.argString1;
				code.printf("\n\tSubcl " + name + ";\n\tinitSubcl(&" + name + ", %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argString1));
				break;
			default :
				System.err.print("case not yet implemented in createRel1.\n"); 
			}

	}

	/**
	 * Declares one standalone definition; DELAY becomes a Sampl with a, b and c taken from
	 * argString0, argString1 and argString2 and buffer length argInt0, named defSampl followed by
	 * argString0, argInt0, argString1 and argString2.
	 */
	void createDef(PrintWriter code, DataSimpleInstruction aux, Hashtable<String,Integer> nameToInt) {
		switch(aux.type){
			case INTER : 
				String name = "defInter"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.printf("\n\tInter " + name + ";\n\tinitInter(&" + name + ", %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
				break;
			case UNION:
				name = "defUni0n"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.printf("\n\tUni0n " + name + ";\n\tinitUni0n(&" + name + ", %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
				break;
			case MINUS : 
				name = "defMinus"+ aux.argString0 + aux.argStrings[0] + aux.argStrings[1];
				code.printf("\n\tMinus " + name + ";\n\tinitMinus(&" + name + ", %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
				break;
			case INF :
				name = "defInf"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.printf("\n\tInf " + name + ";\n\tinitInf(&" + name + ", %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
				break;
			case SUP :
				name = "defSup"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.printf("\n\tSup " + name + ";\n\tinitSup(&" + name + ", %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argStrings[0]), nameToInt.get(aux.argStrings[1]));
				break;
			case DELAY :
				name = "defSampl"+ aux.argString0 + aux.argInt0 +  aux.argString1 + aux.argString2;
				code.printf("\n\tSampl " + name + ";\n\tinitSampl(&" + name + ", %d, %d, %d, %d);\n",nameToInt.get(aux.argString0), nameToInt.get(aux.argString1), nameToInt.get(aux.argString2), aux.argInt0);
				break;
			default :
				System.err.print("case not yet implemented in createDef.\n"); 
			}

	}

	/**
	 * Emits one compute call for a relation and adds its result to the step's list; the addC line
	 * is written after the switch for every kind.
	 */
	void computeRel1(PrintWriter code, DataSimpleInstruction aux) {
		switch(aux.type){
			case CAUS2 : 
				String name = "relCaus2"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tauxRel1 = computeCaus2(&" + name + ");\n");
				break;
			case CAUS4 :
				name = "relCaus4"+ aux.argString0 + aux.argString1 + aux.argInt0 + aux.argInt1;
				code.print("\n\t\tauxRel1 = computeCaus4(&" + name + ");\n");
				break;
			case PREC2 : 
				name = "relPrec2"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tauxRel1 = computePrec2(&" + name + ");\n");
				break;
			case PREC4 :
				name = "relPrec4"+ aux.argString0 + aux.argString1 + aux.argInt0 + aux.argInt1;
				code.print("\n\t\tauxRel1 = computePrec4(&" + name + ");\n");
				break;
			case EXCLUSION :
				name = "relExclu"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tauxRel1 = computeExclu(&" + name + ");\n");
				break;
			case SUBCLOCK :
				name = "relSubcl"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tauxRel1 = computeSubcl(&" + name + ");\n");
				break;
			default :
				System.err.print("case not yet implemented in computeRel1.\n"); 
		}
		code.print("\t\taddC(in, auxRel1);\n");

	}

	/**
	 * Same as computeRel1 for a standalone definition, with names matching createDef.
	 */
	void computeDef(PrintWriter code, DataSimpleInstruction aux) {
		switch(aux.type){
			case INTER : 
				String name = "defInter"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\t\tauxRel1 = computeInter(&" + name + ");\n");
				break;
			case UNION:
				name = "defUni0n"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\t\tauxRel1 = computeUni0n(&" + name + ");\n");
				break;
			case MINUS : 
				name = "defMinus"+ aux.argString0 + aux.argStrings[0] + aux.argStrings[1];
				code.print("\n\t\tauxRel1 = computeMinus(&" + name + ");\n");
				break;
			case INF :
				name = "defInf"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\t\tauxRel1 = computeInf(&" + name + ");\n");
				break;
			case SUP :
				name = "defSup"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\t\tauxRel1 = computeSup(&" + name + ");\n");
				break;
			case DELAY :
				name = "defSampl"+ aux.argString0 + aux.argInt0 +  aux.argString1 + aux.argString2;
				code.print("\n\t\tauxRel1 = computeSampl(&" + name + ");\n");
				break;
			default :
				System.err.print("case not yet implemented in computeDef.\n"); 
		}			
		code.print("\t\taddC(in, auxRel1);\n");

	}

	/**
	 * Emits the update call that feeds goodRes into a relation after the solver; it adds nothing
	 * to the list.
	 */
	void updateRel1(PrintWriter code, DataSimpleInstruction aux) {
		switch(aux.type){
			case CAUS2 : 
				String name = "relCaus2"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tupdateCaus2(&" + name + ", goodRes);\n");
				break;
			case CAUS4 :
				name = "relCaus4"+ aux.argString0 + aux.argString1 + aux.argInt0 + aux.argInt1;
				code.print("\n\t\tupdateCaus4(&" + name + ", goodRes);\n");
				break;
			case PREC2 : 
				name = "relPrec2"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tupdatePrec2(&" + name + ", goodRes);\n");
				break;
			case PREC4 :
				name = "relPrec4"+ aux.argString0 + aux.argString1 + aux.argInt0 + aux.argInt1;
				code.print("\n\t\tupdatePrec4(&" + name + ", goodRes);\n");
				break;
			case EXCLUSION :
				name = "relExclu"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tupdateExclu(&" + name + ", goodRes);\n");
				break;
			case SUBCLOCK :
				name = "relSubcl"+ aux.argString0 + aux.argString1;
				code.print("\n\t\tupdateSubcl(&" + name + ", goodRes);\n");
				break;
			default :
				System.err.print("case not yet implemented in updateRel1.\n"); 
		}
	}

	/**
	 * Same as updateRel1 for a standalone definition, with names matching createDef.
	 */
	void updateDef(PrintWriter code, DataSimpleInstruction aux) {
		switch(aux.type){
			case INTER : 
				String name = "defInter"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\tupdateInter(&" + name + ", goodRes);\n");
				break;
			case UNION:
				name = "defUni0n"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\tupdateUni0n(&" + name + ", goodRes);\n");
				break;
			case MINUS : 
				name = "defMinus"+ aux.argString0 + aux.argStrings[0] + aux.argStrings[1];
				code.print("\n\tupdateMinus(&" + name + ", goodRes);\n");
				break;
			case INF :
				name = "defInf"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\tupdateInf(&" + name + ", goodRes);\n");
				break;
			case SUP :
				name = "defSup"+ aux.argString0 + aux.argStrings[0] +  aux.argStrings[1];
				code.print("\n\tupdateSup(&" + name + ", goodRes);\n");
				break;
			case DELAY :
				name = "defSampl"+ aux.argString0 + aux.argInt0 +  aux.argString1 + aux.argString2;
				code.print("\n\t\tupdateSampl(&" + name + ", goodRes);\n");
				break;
			default :
				System.err.print("case not yet implemented in updateDef.\n"); 
		}	
	}

	/**
	 * Only Sampl owns heap memory, so every other kind emits nothing here.
	 */
	void closeDef(PrintWriter code, DataSimpleInstruction aux) {
		if(aux.type == DataSimpleInstruction.TypeInstruction.DELAY){
			String name = "defSampl"+ aux.argString0 + aux.argInt0 +  aux.argString1 + aux.argString2;
			code.print("\n\tcloseSampl(&" + name + ");\n");
		}
	}

	/**
	 * Emits the solver step: core is given the list in and the array goodRes, and the code after
	 * it treats a positive entry as a tick this step. Each tick raises counterTicks and sets
	 * timeLastTick to 0, while a clock that does not tick has timeLastTick raised by 1. With
	 * PRINT_SCHEDULE the ticking clock names are printed on one line followed by a blank line.
	 */
	void printSolver(PrintWriter code) {
		code.print("\n\n\t\tint goodRes[N];\n\n\t\tcore(in, goodRes);\n#ifdef DEBUG_BASE\n\n\t\tprintf(\"Final Decision Result at step %d.\\n\", i);\n#endif\n\t\tfor(int k = 0; k < N; k++){\n\t\t\tif(goodRes[k] > 0){\n\t\t\t\tcounterTicks[k] += 1;\n\t\t\t\ttimeLastTick[k] = 0;\n#ifdef PRINT_SCHEDULE\n\t\t\t\tprintf(\"%s \", clockNameOfInt[k]);\n#endif\n\t\t\t}\n\t\t\telse{\n\t\t\t\ttimeLastTick[k] += 1;\t\t\t}\n\t\t}\n#ifdef PRINT_SCHEDULE\n\t\tprintf(\"\\n\\n\");\n#endif\n");
	}

}
