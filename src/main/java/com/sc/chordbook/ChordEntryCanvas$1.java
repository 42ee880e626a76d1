package com.sc.chordbook;
