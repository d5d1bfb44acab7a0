/*
 * Holds one quiz question: its text, four option texts, the correct answer, and the answer the
 * user gave. All are strings, with no checks in the setters.
 */
package com.s2s.playchampnow;

// The quiz question record: question, four options, the right answer and the answer given.
public class Product {

    private String question;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String correctAnswer;
    /**
     * Stays null until it is set, so a comparison with correctAnswer has to allow for null.
     */
    private String givenAnswer;

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getOption1() { return option1; }
    public void setOption1(String option1) { this.option1 = option1; }
    public String getOption2() { return option2; }
    public void setOption2(String option2) { this.option2 = option2; }
    public String getOption3() { return option3; }
    public void setOption3(String option3) { this.option3 = option3; }
    public String getOption4() { return option4; }
    public void setOption4(String option4) { this.option4 = option4; }
    public String getCorrectAnswer() { return correctAnswer; }
    public void setCorrectAnswer(String correctAnswer) { this.correctAnswer = correctAnswer; }
    public String getGivenAnswer() { return givenAnswer; }
    public void setGivenAnswer(String givenAnswer) { this.givenAnswer = givenAnswer; }
}
