#include <stdlib.h>

#include "param.h"
#include "core.h"

// res[k] is 0 while clock k is undecided; a constraint holds until all its clocks are decided.
static int holds(Contrainte* c, int* res){
	int a = res[c->c0];
	int b = c->type == NOT ? 1 : res[c->c1];
	int d = (c->type == UNION || c->type == INTER || c->type == MINUS) ? res[c->c2] : 1;
	if(a == 0 || b == 0 || d == 0){
		return 1;
	}
	a = a > 0;
	b = b > 0;
	d = d > 0;
	switch(c->type){
		case EQUI: return a == b;
		case NOT: return !a;
		case IMPLI: return !a || b;
		case UNION: return a == (b || d);
		case INTER: return a == (b && d);
		case MINUS: return a == (b && !d);
		case EXCLU: return !(a && b);
	}
	return 1;
}

// Tells whether the clocks from k on can be decided so that every constraint holds; they are
// left undecided.
static int complete(ListeC* in, int* res, int k){
	for(int j = 0; j < in->size; j++){
		if(!holds(&in->t[j], res)){
			return 0;
		}
	}
	if(k == N){
		return 1;
	}
	res[k] = 1;
	int ok = complete(in, res, k + 1);
	if(!ok){
		res[k] = -1;
		ok = complete(in, res, k + 1);
	}
	res[k] = 0;
	return ok;
}

void core(ListeC* in, int* res){
	for(int k = 0; k < N; k++){
		res[k] = 0;
	}
	// All clocks absent satisfies every constraint, so a completion always exists.
	for(int k = 0; k < N; k++){
		res[k] = 1;
		if(!complete(in, res, k + 1)){
			res[k] = -1;
		}
	}
	free(in->t);
	free(in);
}
